package ne.sh.chat.showbigImageHelper;

import ne.sh.utils.commom.base.NeActivity;

/*
 * 带ActionBar（getSupportActionBar）的Activity基类，看大图页面使用
 */
public class TActionBarActivity extends NeActivity {
}
