/*
 * Synchronizes a set of local files with a server in a chain of request rounds. A retrieve round
 * fetches the remote package list with timestamps. An optional upload pair sends a JSON
 * description and then a multipart body of the files. An optional download round receives one byte
 * stream that marker lines cut into files, and a final step writes every package entry back into
 * apiData. Each consumer starts the next round, so run state lives in fields: apiFileSyncInfos
 * holds one entry per file key with its syncStatus, and downloadNeeded carries the download
 * decision past the upload. Errors in parsing a reply or opening a connection are logged, passed
 * to the InteractHandler and stop the chain before the success listener.
 */
package com.briravo.eflib.network.api.identified

import app.util.AppUtils

import androidx.annotation.Keep

import app.network.RequestThread

import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO as ExcNetworkIO
import com.briravo.eflib.interaction.exception.ExcServer
import com.briravo.eflib.network.api.ApiFileSyncInfo
import com.briravo.eflib.network.api.ApiIdentifiedMethod
import com.briravo.eflib.storage.profile.v1.FileInfo
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import callback.SucceededListener

import app.utils.ExceptionReporter

import connections.openConnection
import connections.openUploadConnection

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.function.Function

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * fileInfos lists the local files to consider, and fileMapper turns a file key into the File that
 * holds its data. That File is used to check existence, to read upload bytes and to write download
 * bytes. request() must be the first call, since it sets the lateinit fields every later round
 * reads.
 */
@Keep
class PackageSync(
    private val fileInfos: MutableList<FileInfo>,
    private val fileMapper: Function<String, File>
) :
    ApiIdentifiedMethod {
    /**
     * Marker byte sequences used only to split a download reply into files.
     */
    companion object {
        /**
         * Marker that closes a whole download reply. Because it starts with four '-' bytes,
         * matchEnd rejects most offsets after at most four comparisons.
         */
        private val bytesEnd: ByteArray =
            "----EasyFoundationsPasswordPacket--".toByteArray(StandardCharsets.UTF_8)
        /**
         * Marker placed before each file name in a download reply. matchPrefix tests its first two
         * '-' bytes before comparing it in full.
         */
        private val bytesPrefix: ByteArray =
            "--EasyFoundationsPasswordPacket--".toByteArray(StandardCharsets.UTF_8)
        private val lenEnd = bytesEnd.size
        private val lenPrefix = bytesPrefix.size
        /**
         * The '-' byte serves both as the quick first test for the markers and as the end of a
         * file name in readHeader.
         */
        private const val SEPARATOR: Byte = '-'.code.toByte()
    }

    /**
     * Set in request() and read by every later round: it supplies Session, Random and the token
     * fields to each request, and finish() writes the Packages result into it.
     */
    private lateinit var apiData: JSONObject
    /**
     * Set in request(); reading it or onSucceededListener before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactHandler: InteractHandler
    private lateinit var onSucceededListener: SucceededListener
    /**
     * Maps each key to its sync entry: remote packages from the retrieve reply plus local-only
     * files that exist on disk. syncStatus decides which round handles an entry: 10 upload, 11
     * uploaded, 20 download, 21 downloaded, 30 in sync.
     */
    private val apiFileSyncInfos: HashMap<String, ApiFileSyncInfo> = HashMap()
    /**
     * Set when a remote package is newer, or when a remote package has no local file info. It is
     * read after the upload round to choose between download and finish.
     */
    private var downloadNeeded = false
    /**
     * Entry whose bytes are being read from the download reply. readHeader sets it, and
     * saveDownloadPackage writes into the file it maps to.
     */
    private var currentDownloadInfo: ApiFileSyncInfo? = null

    /**
     * Copies the member and token fields into apiData so every supply method can read them, stores
     * the callbacks, and sends the retrieve request. apiData must already hold Session and Random,
     * or a JSONException is reported.
     */
    override fun request(
        apiData: JSONObject,
        securityInfo: SecurityBundle,
        interactHandler: InteractHandler,
        onSucceededListener: SucceededListener
    ) {
        try {
            //SecurityInfo
            apiData.put("Member", securityInfo.member)
            apiData.put("Access", securityInfo.tokenAccess)
            apiData.put("Expire", securityInfo.tokenExpire)
            //PackageSync-Retrieve
            this.apiData = apiData
            this.interactHandler = interactHandler
            this.onSucceededListener = onSucceededListener
            val session = apiData.getString("Session")
            val connection = openConnection(session)
            // supplyPackageSyncRetrieve() is evaluated as a constructor argument, so the request
            // body is built on the calling thread before the thread starts.
            RequestThread(
                connection, supplyPackageSyncRetrieve(),
                { _, bytes -> consumePackageSyncRetrieve(bytes) },
                interactHandler
            ).start()
        } catch (e: JSONException) {
            ExceptionReporter.reportJsonError(interactHandler)
        } catch (e: IOException) {
            AppLogs.error("IOException@PackageSync.request:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        } catch (e: IllegalStateException) {
            AppLogs.error("IllegalStateException@PackageSync.request:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        }
    }

    /**
     * Compares each local file with the remote list and picks the next round. It goes to upload if
     * any file must be sent, otherwise to download if needed, otherwise straight to finish.
     */
    private fun consumePackageSyncRetrieve(replyBody: ByteArray) {
        try {
            val responseData = AppUtils.decodeApiBytes(replyBody, interactHandler)
            val bodyJo = JSONObject(String(responseData, StandardCharsets.UTF_8))
            val code = bodyJo.getInt("Code")
            if (200 == code) {
                val packageArray = bodyJo.getJSONArray("Packages")
                val packageLength = packageArray.length()
                var requestedFileNotFound = false
                for (i in 0 until packageLength) {
                    val packageJo = packageArray.getJSONArray(i)
                    val apiFileSyncInfo = ApiFileSyncInfo.fromJsonRemote(packageJo)
                    // A later package with the same key replaces an earlier one.
                    apiFileSyncInfos[apiFileSyncInfo.key] = apiFileSyncInfo
                }
                // Starts at the number of remote packages, and each local file info that matches
                // one lowers it. What remains is the count of remote packages with no local file
                // info.
                var remoteRemains = apiFileSyncInfos.size
                for (fileInfo in fileInfos) {
                    val fileKey = fileInfo.key
                    val fileName = fileInfo.name
                    val fileTimeStampLocal = fileInfo.timeStampUpdate
                    val fh = fileMapper.apply(fileKey)
                    val exists = fh.exists()
                    val apiFileSyncInfo = apiFileSyncInfos[fileKey]
                    if (null != apiFileSyncInfo) {
                        val fileTimeStampRemote = apiFileSyncInfo.timeStampRemote
                        apiFileSyncInfo.nameLocal = fileName
                        apiFileSyncInfo.timeStampLocal = fileTimeStampLocal
                        // Example: remote 1000 against local 1200 with the file present gives 10;
                        // remote 1300 gives 20; equal values give 30.
                        if (fileTimeStampRemote == fileTimeStampLocal) {
                            //SYNC_OK
                            apiFileSyncInfo.syncStatus = 30
                        } else if (fileTimeStampRemote < fileTimeStampLocal) {
                            // A newer local timestamp with no file on disk leaves nothing to send,
                            // so the entry counts as in sync.
                            if (exists) {
                                //UPLOAD
                                apiFileSyncInfo.syncStatus = 10
                                // The flag requestedFileNotFound, whatever its name, marks that at
                                // least one upload is due.
                                requestedFileNotFound = true
                            } else {
                                apiFileSyncInfo.syncStatus = 30
                            }
                        } else {
                            //DOWN
                            apiFileSyncInfo.syncStatus = 20
                            downloadNeeded = true
                        }
                        remoteRemains--
                    } else if (exists) {
                        //UPLOAD
                        val uniqueId = App.instance.instanceId
                        // A file known only locally gets a new entry built from this
                        // installation's instanceId and its file info. Local info with neither a
                        // remote entry nor a file on disk is skipped.
                        apiFileSyncInfos[fileKey] =
                            ApiFileSyncInfo.fromFileLocal(uniqueId, fileInfo)
                        requestedFileNotFound = true
                    }
                }
                // Example: three remote packages with two matched by local info leave
                // remoteRemains at 1, which alone forces the download round.
                downloadNeeded = downloadNeeded || remoteRemains > 0
                // Upload runs first; consumePackageSyncUploadFile then checks downloadNeeded, so
                // one run can both upload and download.
                if (requestedFileNotFound) {
                    requestPackageSyncUpload()
                } else {
                    if (downloadNeeded) {
                        requestPackageSyncDownload()
                    } else {
                        finish()
                    }
                }

            } else {
                AppLogs.error("ServerException@PackageSync.consumePackageSyncRetrieve:Code=$code")
                // Any code other than 200 stops the run here.
                interactHandler.onException(ExcServer(code))
            }
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.consumePackageSyncRetrieve:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
    }

    /**
     * First upload step: it sends the JSON description of the status-10 entries. The file bytes
     * follow in requestPackageSyncUploadFile only after this request gets a 200 reply.
     */
    private fun requestPackageSyncUpload() {
        try {
            val session = apiData.getString("Session")
            val connection = openConnection(session)
            RequestThread(
                connection, supplyPackageSyncUpload(),
                { _, bytes -> consumePackageSyncUpload(bytes) },
                interactHandler
            ).start()
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.requestPackageSyncUpload:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        } catch (e: IOException) {
            AppLogs.error("IOException@PackageSync.requestPackageSyncUpload:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        } catch (e: IllegalStateException) {
            AppLogs.error("IllegalStateException@PackageSync.requestPackageSyncUpload:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        }
    }

    private fun consumePackageSyncUpload(replyBody: ByteArray) {
        try {
            val responseData = AppUtils.decodeApiBytes(replyBody, interactHandler)
            val bodyJo = JSONObject(String(responseData, StandardCharsets.UTF_8))
            val code = bodyJo.getInt("Code")
            // A 200 reply leads directly to sending the file contents; this reply carries nothing
            // else that is read.
            if (200 == code) {
                requestPackageSyncUploadFile()
            } else {
                AppLogs.error("ServerException@PackageSync.consumePackageSyncUpload:Code=$code")
                interactHandler.onException(ExcServer(code))
            }
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.consumePackageSyncUpload:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
    }


    /**
     * Sends the file contents over the upload connection, using the body that
     * supplyPackageSyncUploadFile builds from the same status-10 entries.
     */
    private fun requestPackageSyncUploadFile() {
        try {
            val session = apiData.getString("Session")
            val connection = openUploadConnection(session)
            RequestThread(
                connection, supplyPackageSyncUploadFile(),
                { _, bytes -> consumePackageSyncUploadFile(bytes) },
                interactHandler
            ).start()
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.requestPackageSyncUploadFile:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        } catch (e: IOException) {
            AppLogs.error("IOException@PackageSync.requestPackageSyncUploadFile:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        } catch (e: IllegalStateException) {
            AppLogs.error("IllegalStateException@PackageSync.requestPackageSyncUploadFile:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        }
    }

    /**
     * The reply lists the keys the server accepted. Only those move to status 11; other entries
     * stay at 10 and are still included by finish().
     */
    private fun consumePackageSyncUploadFile(replyBody: ByteArray) {
        try {
            val responseData = AppUtils.decodeApiBytes(replyBody, interactHandler)
            val bodyJo = JSONObject(String(responseData, StandardCharsets.UTF_8))
            val code = bodyJo.getInt("Code")
            if (200 == code) {
                val packageArray = bodyJo.getJSONArray("Packages")
                val packageLength = packageArray.length()
                for (i in 0 until packageLength) {
                    val fileKey = packageArray.getString(i)
                    val apiFileSyncInfo = apiFileSyncInfos[fileKey]
                    // Keys that are not in the map are ignored.
                    if (null != apiFileSyncInfo) {
                        //UPLOADED
                        apiFileSyncInfo.syncStatus = 11
                    }
                }
                if (downloadNeeded) {
                    requestPackageSyncDownload()
                } else {
                    finish()
                }
            } else {
                AppLogs.error("ServerException@PackageSync.consumePackageSyncUploadFile:Code=$code")
                interactHandler.onException(ExcServer(code))
            }
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.consumePackageSyncUploadFile:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
    }

    /**
     * Requests every status-20 entry by file name. The reply is raw bytes cut by markers, not
     * JSON.
     */
    private fun requestPackageSyncDownload() {
        try {
            val session = apiData.getString("Session")
            val connection = openConnection(session)
            RequestThread(
                connection, supplyPackageSyncDownload(),
                { _, bytes -> consumePackageSyncDownload(bytes) },
                interactHandler
            ).start()
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.requestPackageSyncDownload:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        } catch (e: IOException) {
            AppLogs.error("IOException@PackageSync.requestPackageSyncDownload:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        } catch (e: IllegalStateException) {
            AppLogs.error("IllegalStateException@PackageSync.requestPackageSyncDownload:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        }
    }

    /**
     * Scans the reply byte by byte: index0 is where the open file's bytes start and index is the
     * scan position. Each marker closes the open file by writing index0 until index, and a prefix
     * marker then opens the next file. Unlike the other consumers, this one does not pass the
     * reply through decodeApiBytes.
     */
    private fun consumePackageSyncDownload(replyBody: ByteArray) {
        try {
            var index0 = 0
            var index = 0
            // An empty reply skips the loop and goes straight to finish().
            val size = replyBody.size
            while (index < size) {
                // The end check runs first and throws IOException once fewer bytes than the end
                // marker remain. A reply that lacks the end marker therefore fails before its last
                // bytes are scanned.
                if (matchEnd(replyBody, index)) {
                    // This test is false when a marker directly follows a header or starts the
                    // reply, so no empty file is written.
                    if (index0 < index) {
                        saveDownloadPackage(replyBody, index0, index)
                        if (null != currentDownloadInfo) {
                            //DOWNLOADED
                            currentDownloadInfo!!.syncStatus = 21
                        }
                    }
                    break
                }
                if (matchPrefix(replyBody, index)) {
                    if (index0 < index) {
                        // Bytes before the first prefix have no current entry, so
                        // saveDownloadPackage throws for them.
                        saveDownloadPackage(replyBody, index0, index)
                        if (null != currentDownloadInfo) {
                            //DOWNLOADED
                            currentDownloadInfo!!.syncStatus = 21
                        }
                    }
                    // Example: with the prefix at 100, its length L and the name k1.bin, the '-'
                    // after the name is at 106+L and content starts at 108+L.
                    index0 = readHeader(replyBody, index)
                    index = index0
                    continue
                }
                index++
            }
            // Entries absent from the reply keep status 20 when finish() serializes them.
            finish()
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.consumePackageSyncDownload:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        } catch (e: IOException) {
            AppLogs.error("IOException@PackageSync.consumePackageSyncDownload:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        }
    }

    /**
     * Tells whether the prefix marker begins at offset, testing two '-' bytes before the full
     * comparison. It throws IOException when the marker would run past the array.
     */
    private fun matchPrefix(content: ByteArray, offset: Int): Boolean {
        if (content.size < offset + lenPrefix) {
            throw IOException("Stream end reached")
        }
        if (content[offset] == SEPARATOR && content[offset + 1] == SEPARATOR) {
            for (i in 0 until lenPrefix) {
                if (bytesPrefix[i] != content[offset + i]) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Same check as matchPrefix, but for the end marker with four leading '-' bytes. It throws
     * IOException when fewer than lenEnd bytes remain.
     */
    private fun matchEnd(content: ByteArray, offset: Int): Boolean {
        if (content.size < offset + lenEnd) {
            throw IOException("Stream end reached")
        }
        if (content[offset] == SEPARATOR && content[offset + 1] == SEPARATOR
            && content[offset + 2] == SEPARATOR && content[offset + 3] == SEPARATOR
        ) {
            for (i in 0 until lenEnd) {
                if (bytesEnd[i] != content[offset + i]) {
                    return false
                }
            }
            return true
        }
        return false
    }

    // Reads the package file name after the prefix and returns the offset where its content starts.
    private fun readHeader(content: ByteArray, offset: Int): Int {
        // The name runs up to the first '-' byte, so a name containing '-' is cut there. The key
        // is the part before its first '.', and a name without '.' finds no entry.
        val headerOut = ByteArrayOutputStream()
        var i = offset + lenPrefix
        val len = content.size
        while (i < len) {
            val b = content[i]
            if (SEPARATOR == b) {
                break
            }
            headerOut.write(b.toInt())
            i++
        }
        // toString() decodes the bytes with the platform default charset.
        val pkgFileNameRaw = headerOut.toString()
        val pdx = pkgFileNameRaw.indexOf('.')
        var apiFileSyncInfo: ApiFileSyncInfo? = null
        if (-1 < pdx) {
            val fileKey = pkgFileNameRaw.substring(0, pdx)
            apiFileSyncInfo = apiFileSyncInfos[fileKey]
        }
        // Only entries requested for download (status 20) are accepted; any other name stops the
        // whole reply with IOException.
        if (null == apiFileSyncInfo || 20 != apiFileSyncInfo.syncStatus) {
            currentDownloadInfo = null
            throw IOException("Package filename mismatch")
        }
        currentDownloadInfo = apiFileSyncInfo
        // Skips the '-' that ended the name and one byte after it. If no '-' was found, i equals
        // the array size, so the scan loop ends without writing this last file.
        return i + 2
    }

    /**
     * Writes content from off up to offNext to the current entry's file, replacing any earlier
     * contents, and logs whether the file was created or overwritten.
     */
    private fun saveDownloadPackage(content: ByteArray, off: Int, offNext: Int) {
        if (null == currentDownloadInfo) {
            throw IOException("Package filename mismatch")
        }
        val fh = fileMapper.apply(currentDownloadInfo!!.key)
        val overWritten = fh.exists()
        val fos = FileOutputStream(fh)
        fos.write(content, off, offNext - off)
        fos.close()
        if (!overWritten) {
            AppLogs.debug("FileCreate@PackageSync.saveDownloadPackage:" + fh.absolutePath)
        } else {
            AppLogs.debug("FileOverwrite@PackageSync.saveDownloadPackage:" + fh.absolutePath)
        }
    }

    /**
     * Serializes every entry, whatever its status, under Packages and then invokes the success
     * listener. The result is therefore visible in the apiData object that was passed to
     * request().
     */
    private fun finish() {
        try {
            val packages = JSONArray()
            for (apiFileSyncInfo in apiFileSyncInfos.values) {
                packages.put(apiFileSyncInfo.toJsonArray())
            }
            apiData.put("Packages", packages)
            onSucceededListener.invoke()
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.finish:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
    }

    /**
     * Builds the compressed retrieve request. On JSONException it reports the error and returns an
     * empty array, which request() still hands to RequestThread.
     */
    private fun supplyPackageSyncRetrieve(): ByteArray {
        var contentBytes = ByteArray(0)
        try {
            val request = JSONObject()
            //Add ApiRandom
            request.put("Action", "TPSR")
            // apiData[...] throws JSONException for a missing key, so Random must be present in
            // the apiData passed to request().
            request.put("Random", apiData["Random"])
            request.put("Member", apiData["Member"])
            request.put("Access", apiData["Access"])
            request.put("Expire", apiData["Expire"])
            val content = request.toString()
            val contentRaw = content.toByteArray(StandardCharsets.UTF_8)
            contentBytes = ExceptionReporter.compressRequestData(contentRaw, interactHandler)
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.supplyPackageSyncRetrieve:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
        return contentBytes
    }

    /**
     * Carries the same fields as the retrieve request, plus the upload description of each
     * status-10 entry.
     */
    private fun supplyPackageSyncUpload(): ByteArray {
        var contentBytes = ByteArray(0)
        try {
            val request = JSONObject()
            //Add ApiRandom
            request.put("Action", "TPSU")
            request.put("Random", apiData["Random"])
            request.put("Member", apiData["Member"])
            request.put("Access", apiData["Access"])
            request.put("Expire", apiData["Expire"])
            //Add ApiFileSyncInfos
            val packages = JSONArray()
            for (apiFileSyncInfo in apiFileSyncInfos.values) {
                if (10 == apiFileSyncInfo.syncStatus) {
                    packages.put(apiFileSyncInfo.toUploadInfoArray())
                }
            }
            request.put("Packages", packages)
            val content = request.toString()
            val contentRaw = content.toByteArray(StandardCharsets.UTF_8)
            contentBytes = ExceptionReporter.compressRequestData(contentRaw, interactHandler)
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.supplyPackageSyncUpload:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
        return contentBytes
    }

    /**
     * Builds a form-data body from the files of status-10 entries, one part per file named
     * Package1, Package2 and so on in map iteration order. Each part ends with CRLF, and a closing
     * boundary ending in '--' ends the body. Unlike the JSON requests, this body is not
     * compressed.
     */
    private fun supplyPackageSyncUploadFile(): ByteArray {
        var contentBytes = ByteArray(0)
        try {
            ByteArrayOutputStream().use { request ->
                var packageIndex = 1
                for (apiFileSyncInfo in apiFileSyncInfos.values) {
                    if (10 == apiFileSyncInfo.syncStatus) {
                        val fileKey = apiFileSyncInfo.key
                        val fh = fileMapper.apply(fileKey)
                        val pkgName = String.format(
                            Locale.ENGLISH,
                            "%s%d",
                            "Package",
                            packageIndex
                        )
                        //Package.
                        request.write("--EasyFoundationsPasswordPacket\r\n".toByteArray(StandardCharsets.UTF_8))
                        request.write(
                            ("Content-Disposition: form-data; name=\""
                                    + pkgName + "\"; filename=\""
                                    + fh.name + "\"\r\n\r\n").toByteArray(StandardCharsets.UTF_8)
                        )
                        // Reads the file in 256-byte chunks. An IOException here leaves
                        // contentBytes empty and reports ExcNetworkIO.
                        val fis = FileInputStream(fh)
                        val buffer = ByteArray(256)
                        var len = 0
                        while (fis.read(buffer).also { len = it } != -1) {
                            request.write(buffer, 0, len)
                        }
                        fis.close()
                        request.write("\r\n".toByteArray(StandardCharsets.UTF_8))
                        packageIndex++
                    }
                }
                request.write("--EasyFoundationsPasswordPacket--\r\n".toByteArray(StandardCharsets.UTF_8))
                contentBytes = request.toByteArray()
            }
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.supplyPackageSyncUploadFile:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        } catch (e: IOException) {
            AppLogs.error("IOException@PackageSync.supplyPackageSyncUploadFile:" + e.message)
            interactHandler.onException(ExcNetworkIO())
        }
        return contentBytes
    }

    /**
     * Lists the file names of status-20 entries as fileMapper maps them. readHeader later turns
     * the names in the reply back into keys by cutting each at its first '.'.
     */
    private fun supplyPackageSyncDownload(): ByteArray {
        var contentBytes = ByteArray(0)
        try {
            val request = JSONObject()
            //Add ApiRandom
            request.put("Action", "TPSD")
            request.put("Random", apiData["Random"])
            request.put("Member", apiData["Member"])
            request.put("Access", apiData["Access"])
            request.put("Expire", apiData["Expire"])
            //Add ApiFileSyncInfos
            val packages = JSONArray()
            for (apiFileSyncInfo in apiFileSyncInfos.values) {
                if (20 == apiFileSyncInfo.syncStatus) {
                    val fileKey = apiFileSyncInfo.key
                    val fh = fileMapper.apply(fileKey)
                    packages.put(fh.name)
                }
            }
            request.put("Packages", packages)
            val content = request.toString()
            val contentRaw = content.toByteArray(StandardCharsets.UTF_8)
            contentBytes = ExceptionReporter.compressRequestData(contentRaw, interactHandler)
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageSync.supplyPackageSyncDownload:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
        return contentBytes
    }
}
