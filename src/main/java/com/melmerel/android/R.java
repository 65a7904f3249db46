package com.melmerel.android;

public final class R {
}
