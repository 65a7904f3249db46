package com.melmerel.android.logic.bean;
