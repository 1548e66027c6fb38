package com.google.android.play.corecommon;

public final class R {
  private R() {
  }

  public static final class style {
    public static int Theme_PlayCore_Transparent;

    static {
      Theme_PlayCore_Transparent = 0x7f0b0112;
    }

    private style() {
    }
  }
}
