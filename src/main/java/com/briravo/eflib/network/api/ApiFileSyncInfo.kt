/*
 * Describes one file's sync state between local storage and a remote store, as positional JSON
 * arrays. Local file info and remote rows enter through factories that set an upload-needed or
 * download-needed status. toJsonArray and parse round-trip all eight fields in one fixed order,
 * and toUploadInfoArray sends a four-field subset.
 */
package com.briravo.eflib.network.api

import androidx.annotation.Keep

import com.briravo.eflib.storage.profile.v1.FileInfo

import org.json.JSONArray

@Keep
class ApiFileSyncInfo private constructor() {
    @Keep
    companion object {
        /**
         * Status codes group by tens: 1x for upload, 2x for download, and 30 for synchronized.
         */
        const val SYNC_UPLOAD_NEEDED = 10
        const val SYNC_UPLOAD_SUCCEEDED = 11
        const val SYNC_DOWNLOAD_NEEDED = 20
        const val SYNC_DOWNLOAD_SUCCEEDED = 21
        const val SYNC_SYNCHRONIZED = 30

        fun fromFileLocal(instanceId : String, fileInfo : FileInfo) : ApiFileSyncInfo {
            val apiFileSyncInfo = ApiFileSyncInfo()
            apiFileSyncInfo.instanceId = instanceId
            apiFileSyncInfo.key = fileInfo.key
            apiFileSyncInfo.nameLocal = fileInfo.name
            apiFileSyncInfo.timeStampLocal = fileInfo.timeStampUpdate
            apiFileSyncInfo.syncStatus = SYNC_UPLOAD_NEEDED
            return apiFileSyncInfo
        }

        /**
         * Expects the remote row order databaseId, instanceId, key, name, timestamp. A missing
         * index or a non-numeric timestamp makes JSONArray throw JSONException. The local name and
         * timestamp stay empty and 0.
         */
        fun fromJsonRemote(jsonRemote: JSONArray) : ApiFileSyncInfo {
            val apiFileSyncInfo = ApiFileSyncInfo()
            apiFileSyncInfo.databaseId = jsonRemote.getString(0)
            apiFileSyncInfo.instanceId = jsonRemote.getString(1)
            apiFileSyncInfo.key = jsonRemote.getString(2)
            apiFileSyncInfo.nameRemote = jsonRemote.getString(3)
            apiFileSyncInfo.timeStampRemote = jsonRemote.getLong(4)
            apiFileSyncInfo.syncStatus = SYNC_DOWNLOAD_NEEDED
            return apiFileSyncInfo
        }

        /**
         * Reads the eight-element layout that toJsonArray writes, so changing the index order in
         * one needs the same change in the other. syncStatus is taken as stored, not recomputed.
         */
        fun parse(json : JSONArray) : ApiFileSyncInfo {
            val apiFileSyncInfo = ApiFileSyncInfo()
            apiFileSyncInfo.databaseId = json.getString(0)
            apiFileSyncInfo.instanceId = json.getString(1)
            apiFileSyncInfo.key = json.getString(2)
            apiFileSyncInfo.nameLocal = json.getString(3)
            apiFileSyncInfo.nameRemote = json.getString(4)
            apiFileSyncInfo.timeStampLocal = json.getLong(5)
            apiFileSyncInfo.timeStampRemote = json.getLong(6)
            apiFileSyncInfo.syncStatus = json.getInt(7)
            return apiFileSyncInfo
        }
    }

    var databaseId : String = ""
    var instanceId : String = ""
    var key : String = ""
    var nameLocal : String = ""
    var nameRemote : String = ""
    var syncStatus : Int = 0
    var timeStampLocal : Long = 0
    var timeStampRemote : Long = 0

    fun toJsonArray() : JSONArray {
        val jsonArray = JSONArray()
        jsonArray.put(this.databaseId)
        jsonArray.put(this.instanceId)
        jsonArray.put(this.key)
        jsonArray.put(this.nameLocal)
        jsonArray.put(this.nameRemote)
        jsonArray.put(this.timeStampLocal)
        jsonArray.put(this.timeStampRemote)
        jsonArray.put(this.syncStatus)
        return jsonArray
    }

    /**
     * Omits instanceId, nameRemote, timeStampRemote and syncStatus. databaseId stays an empty
     * string for objects built by fromFileLocal.
     */
    fun toUploadInfoArray() : JSONArray {
        val jsonArray = JSONArray()
        jsonArray.put(this.databaseId)
        jsonArray.put(this.key)
        jsonArray.put(this.nameLocal)
        jsonArray.put(this.timeStampLocal)
        return jsonArray
    }
}
