package androidx.datastore.core

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Create a [DataStore] with the [Serializer].
 *
 * @param serializer the serializer for type
 * @param corruptionHandler the corruption handler, or `null` to use a no-op one
 * @param migrations a list of [DataMigration] to run
 * @param scope a [CoroutineScope] that defines the lifecycle of the [DataStore].
 * @param produceFile a `block` that return the file that backs up the [DataStore]
 */
object e {
    /**
     * The whole migration list, even an empty one, becomes one initializer; produceFile is passed
     * on without being called here.
     */
    fun <T> a(
        serializer: Serializer<T>,
        corruptionHandler: w1.b_2<T>?,
        migrations: List<DataMigration<T>>,
        scope: CoroutineScope,
        produceFile: () -> File
    ): DataStore<T> =
        SingleProcessDataStore(
            produceFile,
            serializer,
            listOf(DataMigrationInitializer.b(migrations)),
            corruptionHandler ?: w1.a_2(),
            scope,
        )
}
