package me.codeboy.android.filterflowlayout;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int horizontalGap = 0x7f040185;
		public static final int maxLines = 0x7f040243;
		public static final int maxWidth = 0x7f040245;
		public static final int maxWidthRatio = 0x7f040246;
		public static final int minWidth = 0x7f04025c;
		public static final int minWidthRatio = 0x7f04025d;
		public static final int verticalGap = 0x7f040479;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 0x7f11002e;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] FilterFlowLayout = { 0x010100af, 0x010100b3,
			0x7f040185, 0x7f040243, 0x7f040245, 0x7f040246, 0x7f04025c,
			0x7f04025d, 0x7f040479 };
		public static final int FilterFlowLayout_android_gravity = 0;
		public static final int FilterFlowLayout_android_layout_gravity = 1;
		public static final int FilterFlowLayout_horizontalGap = 2;
		public static final int FilterFlowLayout_maxLines = 3;
		public static final int FilterFlowLayout_maxWidth = 4;
		public static final int FilterFlowLayout_maxWidthRatio = 5;
		public static final int FilterFlowLayout_minWidth = 6;
		public static final int FilterFlowLayout_minWidthRatio = 7;
		public static final int FilterFlowLayout_verticalGap = 8;
	}
}
