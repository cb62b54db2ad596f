// Stands in for UMP's FormError (com.google.android.ump, not served); the stand-in never reports one.
package com.google.android.ump;

public final class FormError {
}
