package com.example.java2html;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
