package com.sydador.lhrgbtb.resources;

public final class R {
    public static final class anim {
        public static final int lib_tip_slide_up_in=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int lib_tip_text_blue=0x7f070001;
        public static final int lib_tip_white=0x7f070000;
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int lib_tip_arrow_left=0x7f020003;
        public static final int lib_tip_background_white=0x7f020004;
        public static final int lib_tip_button_blue_background=0x7f020005;
        public static final int lib_tip_button_blue_normal=0x7f020006;
        public static final int lib_tip_button_blue_pressed=0x7f020007;
        public static final int lib_tip_button_white_normal=0x7f020008;
        public static final int lib_tip_button_white_pressed=0x7f020009;
        public static final int lib_tip_button_white_selector=0x7f02000a;
        public static final int lib_tip_forward_normal=0x7f02000b;
        public static final int lib_tip_forward_pressed=0x7f02000c;
        public static final int lib_tip_goback_normal=0x7f02000d;
        public static final int lib_tip_goback_pressed=0x7f02000e;
        public static final int lib_tip_net_error=0x7f02000f;
        public static final int lib_tip_progress_horizontal=0x7f020010;
        public static final int lib_tip_top_forward_selector=0x7f020011;
        public static final int lib_tip_top_goback_selector=0x7f020012;
        public static final int lib_tip_top_return_selector=0x7f020013;
    }
    public static final class id {
		public static final int lib_relayout=0x7f0a0000;//最外层布局,包含整个SDK_UI
        
        public static final int lib_linear_layout=0x7f0a0001;//客户端增加的View的布局,包含整个控制栏
        public static final int lib_control_layout=0x7f0a0011;
        public static final int lib_top_open_browser_delete=0x7f0a000e;
        public static final int lib_top_open_browser_layout=0x7f0a000d;
        public static final int lib_top_delete_layout=0x7f0a000f;
        public static final int lib_top_delete=0x7f0a0010;
        
        public static final int lib_go_back_layout=0x7f0a0012;
        public static final int lib_go_back=0x7f0a0013;
        public static final int lib_go_forward_layout=0x7f0a0014;
        public static final int lib_go_forward=0x7f0a0015;
        public static final int lib_refresh_layout=0x7f0a0016;
        public static final int lib_refresh=0x7f0a0017;
        public static final int lib_stop_layout=0x7f0a0018;
        public static final int lib_stop=0x7f0a0019;
        
		public static final int lib_tip_divider_solid_line=0x7f0a0005;//控制栏与网页动态间的分割线
		//WebView SDK客户端加载网页的View
        public static final int lib_tip_webview=0x7f0a0007;
        
        public static final int lib_tip_webview_control=0x7f0a0002;
        public static final int lib_tip_webview_title=0x7f0a0003;
        public static final int lib_tip_webview_goback=0x7f0a0004;
        public static final int lib_tip_webview_progressbar=0x7f0a0006;
        
        
        
        public static final int Lib_tip_net_error_layout=0x7f0a0008;
        public static final int Lib_tip_net_error_tip=0x7f0a0009;
        public static final int Lib_tip_net_error_try_again=0x7f0a000a;
        public static final int lib_tip_serveTerms_disagreeButton=0x7f0a000b;
        public static final int lib_tip_serveTerms_agreeButton=0x7f0a000c;
    }
    public static final class layout {
        public static final int lib_tip_fragment_big=0x7f030000;
        public static final int lib_tip_fragment_webview=0x7f030001;
        public static final int lib_tip_fragment_webview_serve_terms=0x7f030002;
		public static final int lib_tip_webview_control_layout=0x7f030003;
		
    }

    
    public static final class raw {
        public static final int crashsdk_cacert=0x7f060000;
    }
        
    public static final class string {
	
		public static final int lib_tip_serve_terms_agree=0x7f080000;
		public static final int lib_tip_serve_terms_disagree=0x7f080001;
		public static final int lib_tip_serve_terms_tips=0x7f080002;
		public static final int Lib_tip_net_error_tip=0x7f080003;
		public static final int Lib_tip_net_error_try_again=0x7f080004;  
		
		public static final int one_app_name=0x7f080006;
        public static final int app_name=0x7f080007;
        public static final int tip_network_util_1=0x7f080005;
    }
    public static final class style {
        public static final int UnityThemeSelector=0x7f090003;
		public static final int LibTipProgressBar_Horizontal=0x7f090000;
		public static final int LibTipDialog_NoAnimationDialog=0x7f090001;
		public static final int LibTipDialog_EnterAnimationDialog=0x7f090002;
        
    }
        
    public static final class xml {
        public static final int network_security_config=0x7f050000;
    }
}
