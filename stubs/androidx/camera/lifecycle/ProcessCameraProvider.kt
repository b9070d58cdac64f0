// Stand-in for CameraX lifecycle (androidx.camera:camera-lifecycle, not served): binds use cases
// to a lifecycle; deliverFrame hands a camera frame to each ImageAnalysis bound to a started one.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<Pair<LifecycleOwner, UseCase>>()

    fun unbindAll() = bound.clear()

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) {
        useCases.forEach { bound.add(owner to it) }
    }

    fun deliverFrame(frame: ImageProxy) {
        bound.filter { (owner, useCase) -> useCase is ImageAnalysis && owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
            .forEach { (_, useCase) -> (useCase as ImageAnalysis).deliver(frame) }
    }

    companion object {
        @JvmStatic
        val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
