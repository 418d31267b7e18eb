/*
 * Runs app startup initializers. It reads the manifest metadata of the InitializationProvider
 * component and keeps each class whose metadata value equals a string resource and that implements
 * Initializer. Each such class is created after its dependencies, depth first. Results are cached
 * per class in the initialized map, which discovery and later get calls share. A set of classes
 * still in progress on the current path detects dependency cycles. One instance is shared,
 * obtained through getInstance.
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import init.Initializer;
import init.StartupConstants;
import tracing.TraceCompat;

public final class AppInitializer {
   private static final Object LOCK = new Object();
   private static volatile AppInitializer instance = null;
   final Context context;
   final Map<Class<?>, Object> initialized = new HashMap<>();
   final Set<Class<? extends Initializer<?>>> discovered = new HashSet<>();

   /**
    * Keeps the application context, not the caller's, so the shared instance does not hold on to a
    * shorter-lived context.
    */
   AppInitializer(Context context2) {
      context = context2.getApplicationContext();
   }

   /**
    * The set holds the classes on the current dependency path. Entering a class already in it
    * means a cycle, while a class already in initialized is returned from the cache.
    */
   private <T> T doInitialize(Class<? extends Initializer<?>> cls, Set<Class<?>> set) {
      boolean isEnabled = TraceCompat.isEnabled();
      Object result;
      try {
         if (isEnabled) {
            TraceCompat.beginSection(cls.getSimpleName());
         }
         // Example: A depends on B and B on A; A and B are added, then A is found again and this
         // exception is thrown, wrapped in StartupException by the outer frame's catch.
         if (set.contains(cls)) {
            throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", new Object[]{cls.getName()}));
         }
         if (!initialized.containsKey(cls)) {
            set.add(cls);
            try {
               // Needs a no-argument constructor; any failure here, in create or in a dependency
               // is rethrown as StartupException.
               Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
               List dependencies = initializer.dependencies();
               if (!dependencies.isEmpty()) {
                  Iterator it2 = dependencies.iterator();
                  while (it2.hasNext()) {
                     Class cls2 = (Class) it2.next();
                     if (!initialized.containsKey(cls2)) {
                        doInitialize(cls2, set);
                     }
                  }
               }
               result = initializer.create(context);
               // A class leaves the path only after create succeeds, and caching it means later
               // requests get the same object.
               set.remove(cls);
               initialized.put(cls, result);
            } catch (Throwable th) {
               throw new StartupException(th);
            }
         } else {
            result = initialized.get(cls);
         }
      } finally {
         TraceCompat.endSection();
      }
      return (T) result;
   }

   public static AppInitializer getInstance(Context context2) {
      // Double-checked locking: volatile makes the published instance visible, and the first
      // caller's context wins.
      if (instance == null) {
         synchronized (LOCK) {
            if (instance == null) {
               instance = new AppInitializer(context2);
            }
         }
      }
      return instance;
   }

   void discoverAndInitialize() {
      try {
         TraceCompat.beginSection("Startup");
         ComponentName componentName = new ComponentName(context.getPackageName(), InitializationProvider.class.getName());
         PackageManager packageManager = context.getPackageManager();
         // 128 is GET_META_DATA, without which metaData is not filled; a missing provider ends in
         // StartupException.
         ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, 128);
         discoverFromMetadata(providerInfo.metaData);
      } catch (PackageManager.NameNotFoundException e) {
         throw new StartupException(e);
      } finally {
         TraceCompat.endSection();
      }
   }

   void discoverFromMetadata(Bundle bundle) {
      // Only keys whose metadata value equals this resource string are considered; a null bundle
      // does nothing.
      String string = context.getString(StartupConstants.METADATA_VALUE);
      if (bundle != null) {
         try {
            HashSet hashSet = new HashSet();
            Iterator it2 = bundle.keySet().iterator();
            while (it2.hasNext()) {
               String str = (String) it2.next();
               if (string.equals(bundle.getString(str, (String) null))) {
                  Class cls = Class.forName(str);
                  // Classes that are not Initializers are silently skipped.
                  if (Initializer.class.isAssignableFrom(cls)) {
                     discovered.add(cls);
                  }
               }
            }
            // One path set serves all roots, which is sound because each successful initializer
            // removes itself.
            for (Class cls2 : discovered) {
               doInitialize(cls2, hashSet);
            }
         } catch (ClassNotFoundException e) {
            throw new StartupException(e);
         }
      }
   }

   <T> T getOrCreate(Class<? extends Initializer<?>> cls) {
      // Uses the same lock as getInstance. A cached null result still reaches doInitialize, which
      // then returns it from the map without re-creating.
      synchronized (LOCK) {
         Object result = initialized.get(cls);
         if (result == null) {
            result = doInitialize(cls, new HashSet());
         }
         return (T) result;
      }
   }

   public <T> T get(Class<? extends Initializer<T>> cls) {
      return (T) getOrCreate(cls);
   }

   /**
    * Reports only classes found in metadata, not ones created through get or as dependencies.
    */
   public boolean isDiscovered(Class<? extends Initializer<?>> cls) {
      return discovered.contains(cls);
   }
}
