/*
 * Holds the integer resource ids of the promo module, grouped into a layout id and a set of view
 * ids that other classes read as static fields. Most values are set where they are declared.
 * activity_promo and imageView1 are set in static blocks instead, so unlike the others they are
 * not compile-time constants.
 */
package com.calteto.promomodule;

/**
 * Layout and id resources of the promo module.
 */
public final class PromoResources {

	/** Layout resources */
	public static final class Layout {
		/**
		 * Set in the static block below rather than where it is declared, so other classes read it
		 * from this class at run time instead of getting the value inlined when they are compiled.
		 */
		public static final int activity_promo;

		static {
			activity_promo = 2130903040;
		}
	}

	/** Resource identifiers for layout views */
	public static final class Id {
		/**
		 * Set where they are declared, so these are constant expressions and can be used as switch
		 * case labels.
		 */
		public static final int adjust_height = 2131165185;
		public static final int adjust_width = 2131165186;
		public static final int book_now = 2131165202;
		public static final int buyButton = 2131165198;
		public static final int buy_now = 2131165203;
		public static final int buy_with = 2131165204;
		public static final int buy_with_google = 2131165205;
		public static final int cast_notification_id = 2131165184;
		public static final int classic = 2131165209;
		public static final int donate_with = 2131165206;
		public static final int donate_with_google = 2131165207;
		public static final int fullscreen_content_controls = 2131165233;
		public static final int google_wallet_classic = 2131165210;
		public static final int google_wallet_grayscale = 2131165211;
		public static final int google_wallet_monochrome = 2131165212;
		public static final int grayscale = 2131165213;
		public static final int holo_dark = 2131165192;
		public static final int holo_light = 2131165193;
		public static final int hybrid = 2131165188;
		/**
		 * Set in the static block below like activity_promo, so it is not a constant expression
		 * and cannot be used as a case label.
		 */
		public static final int imageView1;
		public static final int logo_only = 2131165208;
		public static final int match_parent = 2131165200;
		public static final int monochrome = 2131165214;
		public static final int none = 2131165187;
		public static final int normal = 2131165189;
		public static final int production = 2131165194;
		public static final int sandbox = 2131165195;
		public static final int satellite = 2131165190;
		public static final int selectionDetails = 2131165199;
		public static final int slide = 2131165215;
		public static final int strict_sandbox = 2131165196;
		public static final int terrain = 2131165191;
		public static final int test = 2131165197;
		public static final int wrap_content = 2131165201;

		static {
			imageView1 = 2131165234;
		}
	}
}
