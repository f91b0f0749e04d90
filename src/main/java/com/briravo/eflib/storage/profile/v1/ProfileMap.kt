/*
 * Keeps profiles keyed by member name and serializes them for the package. read rebuilds the map
 * from a count followed by that many profiles; write emits the count and then each profile. create
 * and remove mark the package changed; read itself does not set the flag.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter

import java.util.HashMap

@Keep
class ProfileMap(
    private val profilePackage: ProfilePackage,
    private val profileSchemaBuilder: ProfileSchemaBuilder
) : BinaryContent {

    private val profileMap = HashMap<String, ProfileSchema>()

    fun create(member: String) : ProfileSchema {
        // Replaces any profile already stored under the same member.
        val profile = profileSchemaBuilder.build(profilePackage, member)
        profileMap[member] = profile
        profilePackage.hasChanges = true
        return profile
    }

    operator fun get(member: String) : ProfileSchema? {
        return profileMap[member]
    }

    fun keySet() : Set<String> {
        return profileMap.keys
    }

    override fun read(binaryReader: BinaryReader) {
        profileMap.clear()

        val size = binaryReader.readInteger()
        var i = 0
        while (i < size) {
            val profile = profileSchemaBuilder.build(profilePackage)

            profile.read(binaryReader)
            // The key comes from the profile's SecurityBundle after reading, not from the stream;
            // two stored profiles with the same member leave only the later one.
            val bundle = SecurityBundle.from(profile)

            profileMap[bundle.member] = profile
            i++
        }
    }

    fun remove(member: String) {
        val removed = profileMap.remove(member) != null

        if (removed) {
            profilePackage.hasChanges = true
        }
    }

    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(profileMap.size)

        // Follows HashMap iteration order, so the written order of profiles is not fixed; read
        // keys by member and does not depend on it.
        profileMap.values.forEach { profile ->
            profile.write(binaryWriter)
        }
    }
}
