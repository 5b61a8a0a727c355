// Stand-in for the danmaku library's parser of the "bili" XML format: each <d p="time_s,type,size,
// color,...">text</d> becomes an item of that type at that time (items of unknown types are skipped).
package e.a.a.d.b.c;

import android.text.Html;

import master.flame.danmaku.danmaku.model.android.d_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a_2 extends e.a.a.d.b.a_2 {
	private static final Pattern ITEM = Pattern.compile("<d\\s+p=\"([^\"]*)\"\\s*>(.*?)</d>", Pattern.DOTALL);

	@Override
	protected d_2 f() {
		d_2 items = new d_2();
		if (dataSource == null || dataSource.text == null || context == null) return items;
		Matcher m = ITEM.matcher(dataSource.text);
		while (m.find()) {
			String[] p = m.group(1).split(",");
			if (p.length < 4) continue;
			e.a.a.d.a.c_2 item = context.B.b(Integer.parseInt(p[1].trim()));
			if (item == null) continue;
			item.a = (long) (Float.parseFloat(p[0].trim()) * 1000);
			item.j = Float.parseFloat(p[2].trim()) * (b() == null ? 1f : b().a() - 0.6f);
			item.e_4 = (int) (Long.parseLong(p[3].trim()) | 0xFF000000L);
			item.b = Html.fromHtml(m.group(2)).toString();
			items.add(item);
		}
		return items;
	}
}
