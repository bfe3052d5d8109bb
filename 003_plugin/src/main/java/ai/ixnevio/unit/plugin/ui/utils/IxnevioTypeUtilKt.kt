/*
 * Maps a type name to an IxnevioType by checking, in order, array, basic type, collection and
 * enum, and falls back to UNKNOWN. The first check that matches decides the result. The collection
 * and enum checks resolve names through the plugin's class loader.
 */
@file:JvmName("IxnevioTypeUtilKt")

package ai.ixnevio.unit.plugin.ui.utils

import ai.ixnevio.core.common.util.ClassUtil
import ai.ixnevio.core.common.util.TypeUtil
import ai.ixnevio.core.extractor.input.value.IxnevioType
import ai.ixnevio.unit.plugin.classloader.PluginClassLoader

fun findIxnevioType(typeName: String, classLoader: PluginClassLoader): IxnevioType {
    return when {
        TypeUtil.isArray(typeName) -> IxnevioType.ARRAY
        TypeUtil.isBasicType(typeName) -> IxnevioType.BASIC
        TypeUtil(classLoader.get()).isCollection(typeName) -> IxnevioType.COLLECTION
        // A class that cannot be loaded yields null, which counts as false and leads to UNKNOWN.
        ClassUtil.getClassOrNull(typeName, classLoader.get())?.isEnum ?: false -> IxnevioType.ENUM
        else -> IxnevioType.UNKNOWN
    }
}
