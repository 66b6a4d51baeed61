/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenmerel.android.navicompass.services;

class ServiceMarker {
}
