package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int coordinatorLayoutStyle = 2130968876;

    public static int keylines = 2130969164;

    public static int layout_anchor = 2130969175;

    public static int layout_anchorGravity = 2130969176;

    public static int layout_behavior = 2130969177;

    public static int layout_dodgeInsetEdges = 2130969226;

    public static int layout_insetEdge = 2130969236;

    public static int layout_keyline = 2130969237;

    public static int statusBarBackground = 2130969578;
  }

  public static final class id {
    private id() {}

    public static int bottom = 2131361888;

    public static int end = 2131361979;

    public static int left = 2131362047;

    public static int none = 2131362130;

    public static int right = 2131362170;

    public static int start = 2131362234;

    public static int top = 2131362289;
  }

  public static final class style {
    private style() {}

    public static int Widget_Support_CoordinatorLayout = 2132018242;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] CoordinatorLayout = {2130969164, 2130969578};

    public static int CoordinatorLayout_keylines;

    public static int CoordinatorLayout_statusBarBackground = 1;

    public static int[] CoordinatorLayout_Layout = {16842931, 2130969175, 2130969176, 2130969177, 2130969226,
        2130969236, 2130969237};

    public static int CoordinatorLayout_Layout_android_layout_gravity;

    public static int CoordinatorLayout_Layout_layout_anchor = 1;

    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static int CoordinatorLayout_Layout_layout_behavior = 3;

    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static int CoordinatorLayout_Layout_layout_keyline = 6;
  }
}
