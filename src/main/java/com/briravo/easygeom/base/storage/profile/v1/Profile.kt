/*
 * Reads and writes a member's profile as one binary stream and lets callers find a bundle by its
 * type. read and write both walk the bundles list and then the file map, so the two methods must
 * keep the same sequence. The unlock bundle and the file map are built here from the package; the
 * other bundles are passed in.
 */
package com.briravo.easygeom.base.storage.profile.v1

import androidx.annotation.Keep
import app.profile.ProfileBundle
import app.settings.AppearanceBundle
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.storage.profile.v1.FileMap
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.ProfilePackage
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import kotlin.reflect.KClass

/**
 * The easygeom profile of one member: the library's security, personal and unlock bundles, the
 * app's appearance and paint bundles, and the member's file map, stored in this order.
 */
@Keep
class Profile(
    private val securityBundle: SecurityBundle,
    private val personalBundle: PersonalBundle,
    private val appearanceBundle: AppearanceBundle,
    private val profileBundle: ProfileBundle,
    profilePackage: ProfilePackage
) : ProfileSchema {

    private val unlockBundle = UnlockBundle(profilePackage)

    private val fileMap = FileMap(profilePackage)

    /**
     * read and write go through this list in order, so adding or moving an entry changes the
     * stream layout, and a stream written with the earlier order would be read into the wrong
     * bundles.
     */
    private val bundles = listOf(securityBundle, personalBundle, unlockBundle, appearanceBundle, profileBundle)

    @Suppress("UNCHECKED_CAST")
    override fun <T : com.briravo.eflib.storage.profile.v1.ProfileBundle> getBundle(bundleClass: KClass<T>): T? =
        bundles.firstOrNull { bundleClass.isInstance(it) } as T?

    override fun getFileMap(): FileMap = fileMap

    /** Login data (a JSONObject) goes to the security and personal bundles. */
    override fun apply(target: Any): Boolean {
        // Both apply calls run before they are combined; writing security || personal.apply
        // directly would skip the personal bundle whenever security returned true.
        val security = securityBundle.apply(target)
        val personal = personalBundle.apply(target)
        return security || personal
    }

    override fun read(binaryReader: BinaryReader) {
        for (bundle in bundles) bundle.read(binaryReader)
        fileMap.read(binaryReader)
    }

    override fun write(binaryWriter: BinaryWriter) {
        for (bundle in bundles) bundle.write(binaryWriter)
        fileMap.write(binaryWriter)
    }

    /**
     * The profile is shown as the member value of its security bundle.
     */
    override fun toString(): String = securityBundle.member
}
