/*
 * Reads a stored identifier from a fixed file under the external storage's Android/data folder.
 * guidFile builds that path and creates its folder, and loadGuid calls it and reads the file as
 * UTF-8 text; any read error is logged as a warning and yields null instead of an exception.
 */
package pelvarix

import android.os.Environment
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException

class GuidStore {
    companion object {
        fun guidFile(): File {
            val sdcard = Environment.getExternalStorageDirectory()
            val path = sdcard.absolutePath + "/Android/data/"
            val vponFolder = File(path, "/pelvarix006")
            // mkdirs runs on every lookup, including plain reads, and its result is ignored, so a
            // folder that can't be made only shows up later as a missing file.
            vponFolder.mkdirs()
            return File(vponFolder, "vpadnguid006")
        }

        fun loadGuid(): String? {
            val file = guidFile()
            var guidStr: String? = null
            // A missing or unreadable file skips the read and returns null.
            if (file.exists() && file.canRead()) {
                var inputStream: FileInputStream? = null
                var inputStreamReader: InputStreamReader? = null
                try {
                    inputStream = FileInputStream(file)
                    inputStreamReader = InputStreamReader(inputStream, "UTF-8")
                    val input = BufferedReader(inputStreamReader)
                    val sb = StringBuffer()
                    var line: String?
                    while (true) {
                        line = input.readLine()
                        if (line == null) {
                            break
                        }
                        sb.append(line)
                    }
                    guidStr = sb.toString()
                    input.close()
                } catch (e: UnsupportedEncodingException) {
                    VponLog.warn("VponGuid", "loadGuid throw UnsupportedEncodingException", e)
                } catch (e: FileNotFoundException) {
                    VponLog.warn("VponGuid", "loadGuid throw FileNotFoundException", e)
                } catch (e: IOException) {
                    VponLog.warn("VponGuid", "loadGuid throw IOException", e)
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close()
                        } catch (e: IOException) {
                            VponLog.warn("VponGuid", "loadGuid in.close throw IOException", e)
                        }
                    }
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close()
                        } catch (e: IOException) {
                            VponLog.warn("VponGuid", "loadGuid ir.close throw IOException", e)
                        }
                    }
                }
            }
            return guidStr
        }
    }
}
