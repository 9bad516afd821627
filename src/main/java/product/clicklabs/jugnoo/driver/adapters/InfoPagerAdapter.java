/*
 * Feeds the tutorials pager from a list of PagerInfo, inflating one page per position on demand.
 * The page view itself is the key returned by instantiateItem, which is why isViewFromObject
 * compares by identity and destroyItem can remove the key straight from the container.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.PagerInfo;

/** The tutorials pager's pages: a title and a text each. */
public class InfoPagerAdapter extends PagerAdapter {

	private final Activity activity;
	private final List<PagerInfo> pages;

	public InfoPagerAdapter(Activity activity, List<PagerInfo> pages) {
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// Inflated without attaching so the page is added exactly once, by the addView below, as
		// the pager expects instantiateItem to add it itself.
		View page = LayoutInflater.from(activity).inflate(R.layout.item_info_pager, container, false);
		((TextView) page.findViewById(R.id.tvTitle)).setText(pages.get(position).getTitle());
		((TextView) page.findViewById(R.id.tvDescription)).setText(pages.get(position).getDescription());
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
}
