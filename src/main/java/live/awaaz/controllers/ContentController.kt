/*
 * Keeps downloaded story media on disk, one file per story and content type, each paired with a
 * sidecar holding its MD5 sum. Files live in thumb, image or video subdirectories of a storage
 * root, named by story id, with the sum in "<id>.md5". downloadContent streams a URL to disk while
 * hashing it and writes the sidecar only after a complete read. contentExists, loadImage and
 * loadVideo trust a file only when its recomputed hash matches the sidecar, while deletion removes
 * both files and clearAllContent removes the whole root.
 */
package live.awaaz.controllers

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import android.widget.VideoView
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest

class ContentController {

    enum class ContentType {
        THUMBNAIL,
        IMAGE,
        VIDEO,
        UNKNOWN
    }

    fun clearAllContent(context: Context) {
        // Deletes the whole storage root chosen by getExternalFilesDir, including every type
        // subdirectory.
        getExternalFilesDir(context).deleteRecursively()
    }

    fun deleteContent(context: Context, storyId: Long) {
        deleteContent(context, ContentType.THUMBNAIL, storyId)
        deleteContent(context, ContentType.IMAGE, storyId)
        deleteContent(context, ContentType.VIDEO, storyId)
    }

    private fun deleteContent(context: Context, contentType: ContentType, storyId: Long) {

        // mkdirs is true here, so deleting can create an empty type directory as a side effect.
        getFileHandle(context, storyId, contentType, true)?.delete()
        getMd5FileHandle(context, storyId, contentType, true)?.delete()
    }

    fun contentExists(context: Context, contentType: ContentType, storyId: Long): Boolean {

        val localPath = getFileHandle(context, storyId, contentType, false)
            ?: return false
        val md5Path = getMd5FileHandle(context, storyId, contentType, false)
            ?: return false
        return verify(localPath, md5Path)
    }

    fun downloadContent(context: Context, contentType: ContentType,
                        contentUri: String, storyId: Long) : Boolean {
        if (contentType == ContentType.UNKNOWN) { return false }

        val localPath = getFileHandle(context, storyId, contentType, true)
            ?: return false
        val md5Path = getMd5FileHandle(context, storyId, contentType, true)
            ?: return false

        // Content that already verifies is not fetched again, so false can also mean nothing
        // needed downloading.
        if (verify(localPath, md5Path)) { return false }

        // Both old files are removed first, so an interrupted transfer leaves no sidecar and the
        // partial file never verifies.
        localPath.delete()
        md5Path.delete()

        return kotlin.runCatching {
            val md5Sum = download(localPath, contentUri)
            // download returns an empty string on any error, so the sidecar is written only after
            // a full stream.
            if (md5Sum != "") {
                writeMd5(md5Sum, md5Path)
                return@runCatching true
            }
            return@runCatching false
        }.getOrDefault(false)
    }

    private fun getFileHandle(context: Context, storyId: Long,
                         contentType: ContentType, mkdirs: Boolean): File? {

        val contentDir = getDirHandle(context, contentType, mkdirs)
        return File(contentDir, storyId.toString())
    }

    private fun getMd5FileHandle(context: Context, storyId: Long,
                        contentType: ContentType, mkdirs: Boolean): File? {

        val contentDir = getDirHandle(context, contentType, mkdirs)
        return File(contentDir, "$storyId.md5")
    }

    private fun getDirHandle(context: Context, contentType: ContentType,
                              mkdirs: Boolean): File? {

        val appExternalFilesDir = getExternalFilesDir(context)
        // UNKNOWN yields null here, which is why downloads of it stop early.
        val subDirectoryName = getDirName(contentType) ?: return null

        val contentDir = File(appExternalFilesDir, subDirectoryName)
        if (mkdirs) { contentDir.mkdirs() }
        return contentDir
    }

    private fun getExternalFilesDir(context: Context): File {

        // Prefers the app-specific external directory, then a path under shared external storage,
        // and finally internal storage.
        val externalFilesDir : File? = context.getExternalFilesDir(null)
        if (externalFilesDir != null) { return externalFilesDir }

        val externalStorageDir : File? = Environment.getExternalStorageDirectory()
        if (externalStorageDir != null) {

            val androidDir = File("Android")

            val dataDir = File(androidDir, "data")

            val appPackageDir = File(dataDir, "live.awaaz.android")

            val appDir = File(externalStorageDir, appPackageDir.absolutePath)
            // mkdirs returns false when the directory already exists, so isDirectory accepts an
            // existing one.
            if (appDir.mkdirs() || appDir.isDirectory) { return appDir }
        }

        return context.filesDir
    }

    fun loadImage(context: Context, storyId: Long, url: String,
                                       contentType: ContentType, target: ImageView) {

        val localFile = getFileHandle(context, storyId, contentType, false) ?: return
        val md5File = getMd5FileHandle(context, storyId, contentType, false) ?: return

        // A verified local copy is shown; otherwise the image loads straight from url without
        // being saved.
        if (verify(localFile, md5File)) {
            Picasso.get()?.load(localFile)?.into(target)
        }
        else {
            Picasso.get()?.load(url)?.into(target)
        }
    }

    fun loadVideo(context: Context, storyId: Long, contentType: ContentType, target: VideoView) {

        val localFile = getFileHandle(context, storyId, contentType, false) ?: return
        val md5File = getMd5FileHandle(context, storyId, contentType, false) ?: return

        // Without a verified local file the view is left unchanged.
        if (verify(localFile, md5File)) {
            target.setVideoURI(Uri.fromFile(localFile))
        }
    }

    private fun verify(localPath: File, md5Path: File): Boolean {
        val localMd5Sum = getMd5OfFile(localPath).toLowerCase()
        val remoteMd5Sum = readMd5(md5Path).toLowerCase()
        // An empty local sum, from a missing or unreadable file, never counts as a match, even
        // against an absent sidecar.
        return localMd5Sum == remoteMd5Sum && localMd5Sum != ""
    }

    private fun getDirName(contentType: ContentType): String? =
            when (contentType) {
                ContentType.THUMBNAIL -> "thumb"
                ContentType.IMAGE -> "image"
                ContentType.VIDEO -> "video"
                else -> null
            }

    private fun download(localPath: File, remotePath: String): String {

        return runCatching {

            val connection = URL(remotePath).openConnection().apply { connect() }

            val input = connection.getInputStream()
            val output = FileOutputStream(localPath)

            val digest = MessageDigest.getInstance("MD5")
            val data = ByteArray(1024)

            try {
                // A read of -1 ends the stream, and the finally block closes both streams even
                // when reading or writing throws.
                while (true) {

                    val size = input.read(data)
                    if (size == -1) { break }
                    if (size > 0) {
                        digest.update(data, 0, size)
                    }
                    output.write(data, 0, size)
                }
            } finally {
                input.close()
                output.close()
            }

            val digestSum = digest.digest()
            val bi = BigInteger(1, digestSum)
            val digestString: String = bi.toString(16)
            // BigInteger.toString(16) drops leading zeros, so a digest starting with byte 0x0a
            // gives 31 hex digits. "%32s" left-pads it with a space, and the replace turns that
            // space into "0", restoring 32 characters.
            val paddedDigestString = String.format("%32s", digestString)
                    .replace(' ', '0')

            return@runCatching paddedDigestString.toLowerCase()

        }.getOrElse { "" }
    }

    private fun writeMd5(md5Sum: String, md5Path: File) {

        val md5Output = FileOutputStream(md5Path)
        md5Output.use { it.write(md5Sum.toByteArray()) }
    }

    private fun readMd5(md5Path: File): String {

        // A missing sidecar reads as an empty string, which verify treats as a mismatch.
        if (!md5Path.exists()) { return "" }
        val md5Reader = FileReader(md5Path)
        return md5Reader.use { it.readText() }
    }

    private fun getMd5OfFile(localPath: File): String = runCatching {

        val input = FileInputStream(localPath)
        val buffer = ByteArray(1024)
        val digest = MessageDigest.getInstance("MD5")
        var numRead = 0
        // The loop ends when read reports -1, and only positive counts feed the digest; any
        // exception prints its trace and yields "".
        while (numRead != -1) {
            numRead = input.read(buffer)
            if (numRead > 0) {
                digest.update(buffer, 0, numRead)
            }
        }
        input.close()
        val digestSum = digest.digest()
        val bi = BigInteger(1, digestSum)
        val digestString: String = bi.toString(16)
        val paddedDigestString = String.format("%32s", digestString)
                .replace(' ', '0')
        return@runCatching paddedDigestString.toLowerCase()
    }.apply {
        onFailure {
            it.printStackTrace()
        }
    }.getOrElse { "" }
}
