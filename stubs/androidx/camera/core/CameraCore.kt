// Stand-in for CameraX core (androidx.camera:camera-core, not served). The camera is a device: no
// frames come by themselves. ImageAnalysis.deliver hands in a frame as the camera would, and it
// reaches the analyzer on the analyzer's executor.
package androidx.camera.core

import android.media.Image
import java.util.concurrent.Executor

annotation class ExperimentalGetImage

abstract class UseCase

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    override fun close()
}

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    /** No frames are drawn here: the preview has nowhere to show them. */
    fun setSurfaceProvider(provider: SurfaceProvider?) {}

    class Builder {
        fun build() = Preview()
    }
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun deliver(frame: ImageProxy) {
        val analyzer = analyzer ?: return frame.close()
        executor!!.execute { analyzer.analyze(frame) }
    }

    class Builder {
        fun build() = ImageAnalysis()
    }
}
