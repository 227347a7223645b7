package com.pribelio.common;

public final class R {
	public static final class string {
		public static final int action_settings = 2131165399;
		public static final int app_name = 2131165418;
		public static final int hello_world = 2131165573;
	}
	public static final class mipmap {
		public static final int ic_launcher = 2130903085;
	}
	public static final class layout {
		public static final int activity_main = 2130968658;
	}
	public static final class dimen {
		public static final int  activity_horizontal_margin=2131296276;
		public static final int  activity_vertical_margin=2131296327;

	}


}
