/*
 * Captures a full generic Java type, taken either from the type argument of an anonymous subclass
 * or from a given Type. The type is canonicalized with Gson's type utilities, and its raw class
 * and hash are kept alongside it. Equality compares the canonical types, and the hash is computed
 * once because the type never changes.
 */
package app.json.typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    final Class<? super T> rawType;
    final Type type;
    final int cachedHash;

  /**
   * Meant for use as new TypeToken<List<String>>() {}: the anonymous subclass's generic superclass
   * carries List<String>, which is read here.
   */
  @SuppressWarnings("unchecked")
  protected TypeToken() {
    this.type = extractSuperclassType(getClass());
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
    this.cachedHash = type.hashCode();
  }

  /**
   * A null type fails the not-null check before anything else runs.
   */
  TypeToken(Type type) {
    this.type = $Gson$Types.canonicalize(com.google.gson.internal.$Gson$Preconditions.checkNotNull(type));
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    this.cachedHash = this.type.hashCode();
  }
  public static <T> TypeToken<T> fromClass(Class<T> type) {
    return new TypeToken<>(type);
  }

  public static TypeToken<?> fromType(Type type) {
    return new TypeToken<>(type);
  }

  static Type extractSuperclassType(Class<?> clazz) {
    Type superType = clazz.getGenericSuperclass();
    // A plain Class superclass means the subclass was declared without a type argument, as in new
    // TypeToken() {}, so there is no type to capture.
    if (superType instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    // TypeToken has one type parameter, so index 0 is the only argument.
    return $Gson$Types.canonicalize(((ParameterizedType) superType).getActualTypeArguments()[0]);
  }

  public final Class<? super T> getRawType() {
    return rawType;
  }

  public final Type getType() {
    return type;
  }

  @Override public final boolean equals(Object o) {
    return o instanceof TypeToken<?>
        && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
  }

  @Override public final int hashCode() {
    return cachedHash;
  }

  @Override public final String toString() {
    return $Gson$Types.typeToString(type);
  }
}
