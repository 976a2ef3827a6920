package com.velnetor.tools;

public final class R {

	public static final class attr {

		public static final int jrmf_borderRadius = 2130771972;
		public static final int jrmf_type = 2130771973;
		public static final int civ_border_width = 2130772192;
		public static final int civ_border_color = 2130772194;
		public static final int civ_border_overlay = 2130772195;
		public static final int civ_fill_color = 2130772196;
		public static final int validationMessage = 2130772256;
		public static final int hintText = 2130772257;
		public static final int allowEmpty = 2130772258;
		public static final int validatorType = 2130772259;
		public static final int jrmf_textSize = 2130772260;

		public static final int title_size = 2130772270;
		public static final int title_color = 2130772271;
		public static final int backgroud = 2130772269;
		public static final int gpvTextColor = 2130772261;
		public static final int gpvTextSize = 2130772262;
		public static final int gpvLineColor = 2130772263;
		public static final int gpvGridColor = 2130772264;
		public static final int gpvLineWidth = 2130772265;
		public static final int gpvPasswordLength = 2130772266;
		public static final int gpvPasswordTransformation = 2130772267;
		public static final int gpvPasswordType = 2130772268;
	}

	public static final class color {
		public static final int jrmf_b_color_b7b7b7 = 2131558549;
		public static final int jrmf_b_transparent = 2131558554;
		public static final int jrmf_b_blue = 2131558548;
		public static final int jrmf_color_8c8c8c = 2131558556;
		public static final int jrmf_b_gray = 2131558550;
		public static final int jrmf_b_red = 2131558551;
		public static final int jrmf_b_black = 2131558547;
		public static final int jrmf_w_status_bar_color = 2131558589;
		public static final int jrmf_rp_status_bar = 2131558562;
		public static final int jrmf_b_title_bar_color = 2131558552;
		public static final int jrmf_b_trans_title_bar_color = 2131558553;
		public static final int jrmf_b_white = 2131558555;
	}

	public static final class dimen {
		public static final int dimen_2 = 2131296418;
		public static final int dimen_8 = 2131296427;
		public static final int dimen_10 = 2131296415;
		public static final int dimen_30 = 2131296421;
		public static final int btn_radius = 2131296360;
		public static final int btn_height = 2131296359;
		public static final int dimen_12 = 2131296416;
		public static final int dimen_1 = 2131296414;
		public static final int dimen_40 = 2131296423;
		public static final int dimen_16 = 2131296417;
		public static final int dimen_32 = 2131296422;
		public static final int dimen_50 = 2131296426;
		public static final int dimen_80 = 2131296428;
		public static final int titlebar_height = 2131296533;
		public static final int dimen_21 = 2131296419;
		public static final int item_mywallet_height = 2131296463;
		public static final int item_trade_detail_height = 2131296467;
		public static final int dimen_28 = 2131296420;
		public static final int dimen_5 = 2131296425;
		public static final int dimen_48 = 2131296424;
		public static final int jrmf_b_title_bar_text_size = 2131296468;
	}

	public static final class drawable {
		public static final int jrmf_b_top_close = 2130837772;
		public static final int main_chats_back = 2130837863;
		public static final int jrmf_b_failure = 2130837757;
		public static final int jrmf_fumin_logo = 2130837774;
		public static final int jrmf_question = 2130837775;
		public static final int jrmf_default_portrait = 2130837773;
		public static final int jrmf_b_dialog_background2 = 2130837756;
		public static final int jrmf_b_selector_cursor = 2130837768;
		public static final int jrmf_b_shape_round_white = 2130837769;
		public static final int jrmf_b_top_back = 2130837771;
		public static final int jrmf_b_btn_close = 2130837754;
		public static final int jrmf_b_dialog_background = 2130837755;
		public static final int jrmf_b_success = 2130837770;
		public static final int jrmf_b_net_error = 2130837758;
		public static final int jrmf_b_round_spinner_fade = 2130837759;
		public static final int jrmf_b_round_spinner_fade_00 = 2130837760;
		public static final int jrmf_b_round_spinner_fade_01 = 2130837761;
		public static final int jrmf_b_round_spinner_fade_02 = 2130837762;
		public static final int jrmf_b_round_spinner_fade_03 = 2130837763;
		public static final int jrmf_b_round_spinner_fade_04 = 2130837764;
		public static final int jrmf_b_round_spinner_fade_05 = 2130837765;
		public static final int jrmf_b_round_spinner_fade_06 = 2130837766;
		public static final int jrmf_b_round_spinner_fade_07 = 2130837767;
		public static final int jrmf_b_bg_search_input = 2130837753;
	}

	public static final class id {
		public static final int tv_title = 2131689791;
		public static final int circle = 2131689505;
		public static final int iv_back = 2131689897;
		public static final int alpha = 2131689560;
		public static final int alphaNumeric = 2131689561;
		public static final int email = 2131689562;
		public static final int numeric = 2131689563;
		public static final int textPassword = 2131689566;
		public static final int phone = 2131689564;
		public static final int textVisiblePassword = 2131689567;
		public static final int numberPassword = 2131689565;
		public static final int textWebPassword = 2131689568;
		public static final int round = 2131689506;
		public static final int rootStatusbar = 2131689896;
		public static final int imageview_failure = 2131689886;
		public static final int imageview_progress_spinner = 2131689885;
		public static final int imageview_success = 2131689887;
		public static final int textview_message = 2131689888;
		public static final int tv_send_rp_msg = 2131689889;
		public static final int tv_left = 2131689890;
		public static final int tv_right = 2131689891;
		public static final int textViewHintTop = 2131689892;
		public static final int editText = 2131689893;
		public static final int idbet_inputview = 2131689894;
		public static final int ll_fumin = 2131689895;
	}

	public static final class layout {
		public static final int jrmf_b_layout_fumin = 2130903166;
		public static final int jrmf_b_dialog_progress = 2130903160;
		public static final int jrmf_b_dialog_progress2 = 2130903161;
		public static final int jrmf_b_dialog_pwd_error = 2130903162;
		public static final int jrmf_b_divider = 2130903163;
		public static final int jrmf_b_floating_label_text_view = 2130903164;
		public static final int jrmf_b_gridpasswordview = 2130903165;
		public static final int jrmf_b_textview = 2130903167;
		public static final int jrmf_b_title_bar = 2130903168;
	}

	public static final class raw {
		public static final int velnetor_global = 2131165187;
		public static final int njrmf360 = 2131165189;
	}

	public static final class string {
		public static final int jrmf_network_error = 2131231007;
		public static final int jrmf_send_code_time_out = 2131231034;
		public static final int jrmf_fumin_declare = 2131231005;
		public static final int jrmf_http_data_fail = 2131231006;
		public static final int jrmf_request_exception = 2131231013;
	}

	public static final class style {
		public static final int text_gray_12 = 2131362232;
		public static final int Jrmf_b_DialogTheme2 = 2131362025;
		public static final int Jrmf_b_GridPasswordView = 2131362026;
		public static final int Jrmf_b_GridPasswordView_Divider = 2131362027;
		public static final int Jrmf_b_GridPasswordView_TextView = 2131362028;
		public static final int text_black_12 = 2131362227;
		public static final int Jrmf_b_DialogTheme = 2131362024;
		public static final int GridPasswordView_EditText = 2131362022;
		public static final int text_black_16 = 2131362228;
		public static final int text_black_28 = 2131362229;
		public static final int text_red_12 = 2131362234;
		public static final int jrmf_b_dialog = 2131362220;
		public static final int text_gray_16 = 2131362233;
		public static final int text_red_16 = 2131362235;
		public static final int text_red_28 = 2131362236;
		public static final int text_white_16 = 2131362237;
		public static final int text_white_28 = 2131362238;
		public static final int text_blue_12 = 2131362230;
		public static final int text_blue_16 = 2131362231;
	}

	public static final class styleable {
		public static final int[] Jrmf_RoundImageView = new int[]{attr.jrmf_borderRadius, attr.jrmf_type};
		public static final int Jrmf_RoundImageView_jrmf_type = 1;
		public static final int Jrmf_RoundImageView_jrmf_borderRadius = 0;
		public static final int[] Jrmf_b_CircleImageView = new int[]{attr.civ_border_width, attr.civ_border_color, attr.civ_border_overlay, attr.civ_fill_color};
		public static final int Jrmf_b_CircleImageView_civ_border_width = 0;
		public static final int Jrmf_b_CircleImageView_civ_fill_color = 3;
		public static final int Jrmf_b_CircleImageView_civ_border_overlay = 2;
		public static final int Jrmf_b_CircleImageView_civ_border_color = 1;
		public static final int[] Jrmf_b_FloatingLabelTextView = new int[]{attr.validationMessage, attr.hintText, attr.allowEmpty, attr.validatorType, attr.jrmf_textSize};
		public static final int Jrmf_b_FloatingLabelTextView_jrmf_textSize = 4;
		public static final int Jrmf_b_FloatingLabelTextView_hintText = 1;
		public static final int Jrmf_b_FloatingLabelTextView_validationMessage = 0;
		public static final int Jrmf_b_FloatingLabelTextView_validatorType = 3;
		public static final int Jrmf_b_FloatingLabelTextView_allowEmpty = 2;
		public static final int[] Jrmf_b_GridPasswordView = new int[]{attr.gpvTextColor, attr.gpvTextSize, attr.gpvLineColor, attr.gpvGridColor, attr.gpvLineWidth, attr.gpvPasswordLength, attr.gpvPasswordTransformation, attr.gpvPasswordType};
		public static final int Jrmf_b_GridPasswordView_gpvTextColor = 0;
		public static final int Jrmf_b_GridPasswordView_gpvLineColor = 2;
		public static final int Jrmf_b_GridPasswordView_gpvPasswordTransformation = 6;
		public static final int Jrmf_b_GridPasswordView_gpvTextSize = 1;
		public static final int Jrmf_b_GridPasswordView_gpvLineWidth = 4;
		public static final int Jrmf_b_GridPasswordView_gpvPasswordLength = 5;
		public static final int Jrmf_b_GridPasswordView_gpvPasswordType = 7;
		public static final int Jrmf_b_GridPasswordView_gpvGridColor = 3;
		public static final int[] Jrmf_b_TitleBar = new int[]{attr.backgroud, attr.title_size, attr.title_color};
		public static final int Jrmf_b_TitleBar_title_color = 2;
		public static final int Jrmf_b_TitleBar_backgroud = 0;
		public static final int Jrmf_b_TitleBar_title_size = 1;
	}
}
