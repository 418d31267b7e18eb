package androidx.datastore.core

/** State carrying the read exception */
internal class h_2<T>(val readException: Throwable) : j_2<T>()
