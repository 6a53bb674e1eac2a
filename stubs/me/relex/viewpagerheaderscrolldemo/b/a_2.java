/* Stand-in for the ViewPagerHeaderScroll library's page host (shrunk name b.a_2): pages register
 * and unregister themselves by position. */
package me.relex.viewpagerheaderscrolldemo.b;

public interface a_2 {
	void a(b page, int position);

	void b(b page, int position);
}
