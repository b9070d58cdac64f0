// Stand-in for the Google Drive API (google-api-services-drive): the Drive server can't be reached
// here, and Play services can't give GoogleAccountCredential a token. This small replacement keeps
// the signed-in account's Drive files in a folder of the app's own files (drive/<account>): each
// file's content under its id, and its name beside it.
package com.google.api.services.drive

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.AbstractInputStreamContent
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import java.io.OutputStream
import java.util.UUID

/**
 * Unlike the Drive API, results are not paged: a list comes back whole in one FileList, setFields
 * and setSpaces are ignored, and update keeps the stored name whatever metadata it is given.
 */
object DriveScopes {
    const val DRIVE_FILE = "https://www.googleapis.com/auth/drive.file"
}

class Drive private constructor(private val folder: java.io.File) {

    class Builder(transport: HttpTransport, jsonFactory: JsonFactory, private val credential: HttpRequestInitializer) {
        fun setApplicationName(name: String) = this

        fun build(): Drive {
            val account = credential as GoogleAccountCredential
            return Drive(java.io.File(account.context.filesDir, "drive/${account.selectedAccountName}").apply { mkdirs() })
        }
    }

    fun files() = Files()

    private fun nameOf(id: String) = java.io.File(folder, "$id.name").readText()

    private fun write(id: String, content: AbstractInputStreamContent) =
        java.io.File(folder, id).outputStream().use { content.writeTo(it) }

    inner class Files {
        fun list() = List()

        fun create(metadata: File, content: AbstractInputStreamContent) = Create(metadata, content)

        fun update(fileId: String, metadata: File?, content: AbstractInputStreamContent) = Update(fileId, content)

        fun get(fileId: String) = Get(fileId)

        /** Answers the term name = '...' and trashed = false. */
        inner class List {
            private var q = ""
            fun setQ(q: String) = apply { this.q = q }
            fun setSpaces(spaces: String) = this
            fun setFields(fields: String) = this

            fun execute(): FileList {
                // Only the first name = '...' term is read, so trashed = false and every other
                // term are ignored, and a query without a name term lists every file.
                val quoted = Regex("name = '((?:[^'\\\\]|\\\\.)*)'").find(q)?.groupValues?.get(1)
                val name = quoted?.replace(Regex("\\\\(.)"), "$1")
                val ids = folder.list { _, file -> !file.endsWith(".name") }.orEmpty().sorted()
                return FileList(ids.filter { name == null || nameOf(it) == name }
                    .map { id -> File().apply { this.id = id; this.name = nameOf(id) } })
            }
        }

        inner class Create(private val metadata: File, private val content: AbstractInputStreamContent) {
            fun setFields(fields: String) = this

            fun execute(): File {
                val id = UUID.randomUUID().toString()
                write(id, content)
                java.io.File(folder, "$id.name").writeText(metadata.name.orEmpty())
                return File().apply { this.id = id; name = metadata.name }
            }
        }

        inner class Update(private val fileId: String, private val content: AbstractInputStreamContent) {
            fun execute(): File {
                write(fileId, content)
                return File().apply { id = fileId; name = nameOf(fileId) }
            }
        }

        inner class Get(private val fileId: String) {
            fun executeMediaAndDownloadTo(out: OutputStream) {
                java.io.File(folder, fileId).inputStream().use { it.copyTo(out) }
            }
        }
    }
}
