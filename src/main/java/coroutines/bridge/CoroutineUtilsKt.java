/*
 * Starts coroutines so they can be cancelled before they first run. Each public overload takes or
 * builds a continuation, intercepts it for its dispatcher, and resumes it once with
 * UnitMarker.INSTANCE. If any step throws, resumeWithException gives the failure to a completion
 * and rethrows it unchecked. The overloads differ in where the continuation comes from, whether
 * onCancellation is passed, and which completion hears a failure.
 */
package coroutines.bridge;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import app.common2.ResultUtils;
import app.common2.UnitMarker;

import app.function.Function1;
import app.function.Function2;

public final class CoroutineUtilsKt {

   /**
    * Resumes the completion with the failure, then rethrows it.
    */
   private static final void resumeWithException(Continuation<?> completion, Throwable e) {
      // The throw below is caught by its own catch, so e leaves through sneakyThrow; if resumeWith
      // itself throws, that exception escapes instead.
      try {
         Result.Companion companion = Result.Companion;
         completion.resumeWith(Result.constructor_impl(ResultUtils.createFailure(e)));
         throw e;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static final void startCoroutineCancellable(Continuation<? super UnitMarker> continuation, Continuation<?> fatalCompletion) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(continuation);
         Result.Companion companion = Result.Companion;
         // The defaulted form supplies no cancellation handler, unlike the receiver overload
         // below.
         DispatchedContinuationKt.resumeCancellableWith$default(intercepted, Result.constructor_impl(UnitMarker.INSTANCE), null, 2, null);
      } catch (Throwable e) {
         // Failures go to fatalCompletion rather than to the continuation being started.
         resumeWithException(fatalCompletion, e);
      }
   }

   public static final <T> void startCoroutineCancellable(Function1<? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> completion) {
      try {
         // A throw while building or intercepting the coroutine also reaches the catch and is
         // reported to completion.
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
         Result.Companion companion = Result.Companion;
         DispatchedContinuationKt.resumeCancellableWith$default(intercepted, Result.constructor_impl(UnitMarker.INSTANCE), null, 2, null);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver,
         Continuation<? super T> completion, Function1<? super Throwable, UnitMarker> onCancellation) {
      try {
         Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         Result.Companion companion = Result.Companion;
         DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.constructor_impl(UnitMarker.INSTANCE), onCancellation);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   // Bit 4 of the mask marks an omitted cancellation handler
   public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object handler) {
      // Mask 4 or 5 passes null; mask 0 or 2 forwards onCancellation.
      startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
   }

   /**
    * Rethrows any throwable without declaring it.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so it never fails. The method never returns normally; the
      // RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
