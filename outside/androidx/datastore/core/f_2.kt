package androidx.datastore.core

/** State carrying the final exception */
internal class f_2<T>(val finalException: Throwable) : j_2<T>()
