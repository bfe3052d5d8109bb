/*
 * Base class for managers that keep one string value in storage. load() runs in this constructor,
 * before subclass fields are initialized.
 */
package ai.ixnevio.unit.plugin.managers

abstract class FileWriterManager {

    private var value: String = ""

    init {
        load()
    }

    abstract fun save()

    abstract fun get(): String

    abstract fun load()

    abstract fun validateAndSetValue(value: String)

    abstract fun delete()

}
