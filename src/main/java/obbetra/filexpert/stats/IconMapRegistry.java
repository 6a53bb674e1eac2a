/*
 * Builds a fixed set of static integer lookup tables once, when the class is first loaded, and
 * hands some of them out through static getters. Most tables map an int key, always a multiple of
 * 256, to another int. The tables draw on one key set, but each holds its own subset, so one key
 * can give different values, or none, depending on the table. stringLabelMap maps R.string ids to
 * ints, while labelTableMap and viewTableMap map R.string and R.id ids to whole inner tables,
 * giving a two-step lookup: pick a table by resource, then read a value by key. The getters return
 * the live static maps rather than copies, so a change any caller makes is seen by every other
 * caller.
 */
package obbetra.filexpert.stats;

import android.support.v4.util.ArrayMap;
import obbetra.filexpert.R;

/**
 * Holds only static state and static methods, so instances carry nothing.
 */
public class IconMapRegistry {
	/**
	 * Filled by its field initializer, which runs before the static block because static
	 * initializers run in textual order. It has no getter and is reachable from outside only as
	 * the R.id.a0w entry of viewTableMap.
	 */
	private static ArrayMap baseMap = new ArrayMap();
	/**
	 * These fields are assigned only in the static block below. Since any getter call first
	 * triggers class initialization, callers never see them null. Raw ArrayMap types store boxed
	 * Integer keys and values, so readers must cast what get returns. They must also look up with
	 * int or Integer, because Integer.equals rejects a Long of the same value.
	 */
	private static ArrayMap tinyIconMap;
	private static ArrayMap smallIconMap;
	private static ArrayMap listIconMap;
	private static ArrayMap gridIconMap;
	private static ArrayMap compactIconMap;
	private static ArrayMap darkIconMap;
	private static ArrayMap fileIconMap;
	private static ArrayMap folderIconMap;
	private static ArrayMap archiveIconMap;
	private static ArrayMap audioIconMap;
	private static ArrayMap videoIconMap;
	private static ArrayMap imageIconMap;
	private static ArrayMap docIconMap;
	private static ArrayMap textIconMap;
	private static ArrayMap largeIconMap;
	private static ArrayMap wideIconMap;
	private static ArrayMap toolbarIconMap;
	private static ArrayMap menuIconMap;
	private static ArrayMap dialogIconMap;
	private static ArrayMap badgeIconMap;
	private static ArrayMap noteIconMap;
	private static ArrayMap linkIconMap;
	private static ArrayMap lockIconMap;
	private static ArrayMap starIconMap;
	private static ArrayMap shareIconMap;
	private static ArrayMap trashIconMap;
	private static ArrayMap syncIconMap;
	private static ArrayMap cloudIconMap;
	/**
	 * Keyed by R.string resource ids rather than by the multiple-of-256 keys, and maps each id to
	 * a plain int.
	 */
	private static ArrayMap stringLabelMap;
	/**
	 * Values are the inner table objects themselves, not copies.
	 */
	private static ArrayMap labelTableMap;
	/**
	 * Values are inner table objects too. darkIconMap and largeIconMap are also held by
	 * labelTableMap, so one instance is reachable both ways.
	 */
	private static ArrayMap viewTableMap;
	
	/**
	 * Returns the shared table itself, so a put or remove by a caller changes what every later
	 * caller reads. For example, get(512) gives 541, while get(18176) gives null because this
	 * table lacks that key.
	 */
	public static ArrayMap getToolbarIconMap() {
		return toolbarIconMap;
	}

	public static ArrayMap getDialogIconMap() {
		return dialogIconMap;
	}

	public static ArrayMap getWideIconMap() {
		return wideIconMap;
	}

	/**
	 * Example: get(9472) returns 557, and get(17664) returns 1151; 17664 appears in no other
	 * table, so this getter is its only route.
	 */
	public static ArrayMap getSmallIconMap() {
		return smallIconMap;
	}

	/**
	 * Holds only keys 256 and 512, so get(9472) here returns null even though most other tables
	 * have that key.
	 */
	public static ArrayMap getShareIconMap() {
		return shareIconMap;
	}

	public static ArrayMap getTrashIconMap() {
		return trashIconMap;
	}

	public static ArrayMap getStringLabelMap() {
		return stringLabelMap;
	}
	
	/**
	 * Two-step example: get(R.string.c6) returns largeIconMap, and get(512) on that returns 540.
	 * An unlisted string id returns null at the first step, so callers must check it before the
	 * second get.
	 */
	public static ArrayMap getLabelTableMap() {
		return labelTableMap;
	}

	/**
	 * Example: get(R.id.a0w) returns baseMap, whose get(512) gives 526. get(R.id.a0l) returns the
	 * same largeIconMap instance that labelTableMap holds under R.string.c6.
	 */
	public static ArrayMap getViewTableMap() {
		return viewTableMap;
	}

	static {
		// The order of puts does not affect lookups. A repeated key in any table would quietly
		// replace the earlier value, because put overwrites.
		baseMap.put(512, 526);
		baseMap.put(9472, 575);
		baseMap.put(8448, 626);
		baseMap.put(8704, 676);
		baseMap.put(8960, 725);
		baseMap.put(9216, 775);
		baseMap.put(9728, 825);
		baseMap.put(16640, 1351);
		baseMap.put(17408, 1107);
		baseMap.put(12544, 1401);
		baseMap.put(13312, 1451);
		baseMap.put(13568, 1501);
		baseMap.put(12800, 1551);
		baseMap.put(13056, 1601);
		baseMap.put(13824, 1004);
		baseMap.put(14080, 1701);
		
		// Every inner table is created and filled before the cross-reference tables at the end of
		// this block. If these assignments were moved below labelTableMap or viewTableMap, those
		// tables would store null for the entries concerned, because the fields would not yet be
		// set.
		tinyIconMap = new ArrayMap();
		tinyIconMap.put(512, 506);
		tinyIconMap.put(9472, 556);
		tinyIconMap.put(8448, 606);
		tinyIconMap.put(8704, 656);
		tinyIconMap.put(8960, 706);
		tinyIconMap.put(9216, 756);
		tinyIconMap.put(9728, 806);
		tinyIconMap.put(16640, 1368);
		
		// Holds 14 keys, more than most tables here; both 256 and 17664 resolve through it.
		smallIconMap = new ArrayMap();
		smallIconMap.put(256, 1661);
		smallIconMap.put(512, 507);
		smallIconMap.put(9472, 557);
		smallIconMap.put(8448, 607);
		smallIconMap.put(8704, 657);
		smallIconMap.put(8960, 707);
		smallIconMap.put(16896, 851);
		smallIconMap.put(17152, 951);
		smallIconMap.put(17408, 1101);
		smallIconMap.put(17664, 1151);
		smallIconMap.put(16640, 1362);
		smallIconMap.put(9216, 757);
		smallIconMap.put(9728, 807);
		smallIconMap.put(13824, 1002);
		
		listIconMap = new ArrayMap();
		listIconMap.put(256, 1664);
		listIconMap.put(512, 508);
		listIconMap.put(8448, 608);
		listIconMap.put(8704, 658);
		listIconMap.put(8960, 708);
		listIconMap.put(9216, 758);
		listIconMap.put(9728, 808);
		listIconMap.put(16640, 1365);
		listIconMap.put(12544, 1410);
		listIconMap.put(13312, 1460);
		listIconMap.put(13568, 1510);
		listIconMap.put(12800, 1560);
		listIconMap.put(13056, 1610);
		listIconMap.put(14080, 1710);
		
		gridIconMap = new ArrayMap();
		gridIconMap.put(512, 509);
		gridIconMap.put(9472, 559);
		gridIconMap.put(8448, 609);
		gridIconMap.put(8704, 659);
		gridIconMap.put(8960, 709);
		gridIconMap.put(9216, 759);
		gridIconMap.put(9728, 809);
		gridIconMap.put(16640, 1364);
		
		compactIconMap = new ArrayMap();
		compactIconMap.put(512, 511);
		compactIconMap.put(9472, 561);
		compactIconMap.put(8448, 611);
		compactIconMap.put(8704, 661);
		compactIconMap.put(8960, 711);
		compactIconMap.put(9216, 761);
		compactIconMap.put(9728, 811);
		compactIconMap.put(17152, 964);
		
		darkIconMap = new ArrayMap();
		darkIconMap.put(256, 1666);
		darkIconMap.put(512, 513);
		darkIconMap.put(9472, 563);
		darkIconMap.put(8448, 613);
		darkIconMap.put(8704, 663);
		darkIconMap.put(8960, 713);
		darkIconMap.put(9216, 763);
		darkIconMap.put(9728, 813);
		darkIconMap.put(17152, 952);
		darkIconMap.put(16640, 1367);
		
		fileIconMap = new ArrayMap();
		fileIconMap.put(256, 1660);
		fileIconMap.put(512, 518);
		fileIconMap.put(8448, 618);
		fileIconMap.put(8704, 668);
		fileIconMap.put(8960, 718);
		fileIconMap.put(9216, 768);
		fileIconMap.put(9728, 818);
		fileIconMap.put(17152, 965);
		fileIconMap.put(16640, 1361);
		fileIconMap.put(13824, 1001);
		
		folderIconMap = new ArrayMap();
		folderIconMap.put(256, 1653);
		folderIconMap.put(512, 519);
		folderIconMap.put(9472, 569);
		folderIconMap.put(8448, 619);
		folderIconMap.put(8704, 669);
		folderIconMap.put(8960, 719);
		folderIconMap.put(9216, 769);
		folderIconMap.put(9728, 819);
		folderIconMap.put(17152, 967);
		folderIconMap.put(16640, 1360);
		folderIconMap.put(17408, 1113);
		folderIconMap.put(13824, 1008);
		
		// This table and the four after it, up to docIconMap, each hold exactly three keys, one of
		// which is 17152. Any other key returns null from them.
		archiveIconMap = new ArrayMap();
		archiveIconMap.put(512, 520);
		archiveIconMap.put(8448, 620);
		archiveIconMap.put(17152, 968);
		
		audioIconMap = new ArrayMap();
		audioIconMap.put(512, 521);
		audioIconMap.put(8704, 671);
		audioIconMap.put(17152, 969);
		
		videoIconMap = new ArrayMap();
		videoIconMap.put(9472, 572);
		videoIconMap.put(8960, 722);
		videoIconMap.put(17152, 970);
		
		imageIconMap = new ArrayMap();
		imageIconMap.put(512, 523);
		imageIconMap.put(9216, 773);
		imageIconMap.put(17152, 971);
		
		docIconMap = new ArrayMap();
		docIconMap.put(512, 524);
		docIconMap.put(9472, 574);
		docIconMap.put(17152, 972);
		
		textIconMap = new ArrayMap();
		textIconMap.put(256, 1665);
		textIconMap.put(512, 527);
		textIconMap.put(9472, 576);
		textIconMap.put(8448, 627);
		textIconMap.put(8704, 677);
		textIconMap.put(8960, 726);
		textIconMap.put(9216, 776);
		textIconMap.put(9728, 826);
		textIconMap.put(16640, 1366);
		textIconMap.put(17152, 973);
		textIconMap.put(12544, 1411);
		textIconMap.put(13312, 1461);
		textIconMap.put(13568, 1511);
		textIconMap.put(12800, 1561);
		textIconMap.put(13056, 1611);
		textIconMap.put(13824, 1005);
		textIconMap.put(14080, 1711);
		
		largeIconMap = new ArrayMap();
		largeIconMap.put(256, 1663);
		largeIconMap.put(512, 540);
		largeIconMap.put(9472, 581);
		largeIconMap.put(8448, 630);
		largeIconMap.put(8704, 681);
		largeIconMap.put(8960, 727);
		largeIconMap.put(9216, 778);
		largeIconMap.put(9728, 827);
		largeIconMap.put(16640, 1363);
		largeIconMap.put(17152, 974);
		largeIconMap.put(12544, 1415);
		largeIconMap.put(13312, 1465);
		largeIconMap.put(13568, 1515);
		largeIconMap.put(12800, 1565);
		largeIconMap.put(13056, 1615);
		largeIconMap.put(13824, 1009);
		largeIconMap.put(14080, 1715);
		
		wideIconMap = new ArrayMap();
		wideIconMap.put(256, 1670);
		wideIconMap.put(512, 545);
		wideIconMap.put(9472, 585);
		wideIconMap.put(8448, 636);
		wideIconMap.put(8704, 686);
		wideIconMap.put(8960, 732);
		wideIconMap.put(9216, 784);
		wideIconMap.put(9728, 832);
		wideIconMap.put(16640, 1353);
		wideIconMap.put(17152, 981);
		wideIconMap.put(12544, 1403);
		wideIconMap.put(13312, 1453);
		wideIconMap.put(13568, 1503);
		wideIconMap.put(12800, 1553);
		wideIconMap.put(13056, 1603);
		wideIconMap.put(16896, 855);
		wideIconMap.put(17408, 1109);
		wideIconMap.put(14080, 1703);
		
		toolbarIconMap = new ArrayMap();
		toolbarIconMap.put(256, 1651);
		toolbarIconMap.put(512, 541);
		toolbarIconMap.put(9472, 582);
		toolbarIconMap.put(8448, 631);
		toolbarIconMap.put(8704, 682);
		toolbarIconMap.put(8960, 728);
		toolbarIconMap.put(9216, 779);
		toolbarIconMap.put(9728, 828);
		toolbarIconMap.put(17152, 975);
		toolbarIconMap.put(12544, 1416);
		toolbarIconMap.put(13312, 1466);
		toolbarIconMap.put(13568, 1516);
		toolbarIconMap.put(12800, 1566);
		toolbarIconMap.put(13056, 1616);
		toolbarIconMap.put(14080, 1716);
		
		menuIconMap = new ArrayMap();
		menuIconMap.put(256, 1652);
		menuIconMap.put(512, 542);
		menuIconMap.put(9472, 583);
		menuIconMap.put(8448, 632);
		menuIconMap.put(8704, 683);
		menuIconMap.put(8960, 729);
		menuIconMap.put(9216, 780);
		menuIconMap.put(9728, 829);
		menuIconMap.put(17152, 976);
		menuIconMap.put(12544, 1402);
		menuIconMap.put(13312, 1452);
		menuIconMap.put(13568, 1502);
		menuIconMap.put(12800, 1552);
		menuIconMap.put(13056, 1602);
		// Key 18176 appears only in this table, and the table itself is reachable only through
		// viewTableMap under R.id.a0o.
		menuIconMap.put(18176, 1214);
		menuIconMap.put(17408, 1108);
		menuIconMap.put(16640, 1352);
		menuIconMap.put(16896, 853);
		menuIconMap.put(13824, 1010);
		menuIconMap.put(14080, 1702);
		
		dialogIconMap = new ArrayMap();
		dialogIconMap.put(256, 1654);
		dialogIconMap.put(512, 544);
		dialogIconMap.put(9472, 584);
		dialogIconMap.put(8448, 635);
		dialogIconMap.put(8704, 685);
		dialogIconMap.put(8960, 731);
		dialogIconMap.put(9216, 783);
		dialogIconMap.put(9728, 831);
		dialogIconMap.put(17152, 980);
		dialogIconMap.put(12544, 1404);
		dialogIconMap.put(13312, 1454);
		dialogIconMap.put(13568, 1504);
		dialogIconMap.put(12800, 1554);
		dialogIconMap.put(13056, 1604);
		dialogIconMap.put(17408, 1110);
		dialogIconMap.put(16640, 1370);
		dialogIconMap.put(16896, 854);
		dialogIconMap.put(13824, 1011);
		dialogIconMap.put(14080, 1704);
		
		badgeIconMap = new ArrayMap();
		badgeIconMap.put(512, 512);
		badgeIconMap.put(9728, 812);
		badgeIconMap.put(17152, 977);
		
		noteIconMap = new ArrayMap();
		noteIconMap.put(512, 531);
		noteIconMap.put(8448, 633);
		noteIconMap.put(8704, 684);
		noteIconMap.put(8960, 730);
		noteIconMap.put(9216, 781);
		noteIconMap.put(9728, 830);
		noteIconMap.put(17152, 978);
		
		linkIconMap = new ArrayMap();
		linkIconMap.put(512, 543);
		linkIconMap.put(8448, 634);
		linkIconMap.put(9216, 782);
		linkIconMap.put(17152, 979);
		
		lockIconMap = new ArrayMap();
		lockIconMap.put(512, 533);
		lockIconMap.put(8704, 678);
		lockIconMap.put(17152, 983);
		
		starIconMap = new ArrayMap();
		starIconMap.put(512, 532);
		starIconMap.put(8448, 628);
		starIconMap.put(17152, 982);
		
		shareIconMap = new ArrayMap();
		shareIconMap.put(256, 1668);
		shareIconMap.put(512, 528);
		
		// Like shareIconMap, holds only keys 256 and 512, so its getter's map answers null for
		// every other key.
		trashIconMap = new ArrayMap();
		trashIconMap.put(256, 1667);
		trashIconMap.put(512, 529);
		
		syncIconMap = new ArrayMap();
		syncIconMap.put(512, 547);
		syncIconMap.put(13824, 1012);
		syncIconMap.put(9216, 785);
		syncIconMap.put(17152, 984);
		
		cloudIconMap = new ArrayMap();
		cloudIconMap.put(512, 548);
		cloudIconMap.put(8448, 637);
		cloudIconMap.put(8704, 687);
		cloudIconMap.put(8960, 733);
		cloudIconMap.put(9216, 786);
		cloudIconMap.put(9728, 833);
		cloudIconMap.put(9472, 590);
		cloudIconMap.put(17152, 985);
		cloudIconMap.put(16640, 1372);
		
		stringLabelMap = new ArrayMap();
		// Keys here are R constants resolved at build time, so lookups must use the same R field,
		// not a literal int.
		stringLabelMap.put(R.string.a3_, 589);
		stringLabelMap.put(R.string.dk, 587);
		stringLabelMap.put(R.string.u1, 588);
		stringLabelMap.put(R.string.l4, 586);
		stringLabelMap.put(R.string.xp, 578);
		stringLabelMap.put(R.string.bt, 577);
		stringLabelMap.put(R.string.py, 958);
		stringLabelMap.put(R.string.o6, 530);
		stringLabelMap.put(R.string.ow, 1662);
		stringLabelMap.put(R.string.o3, 1369);
		stringLabelMap.put(R.string.eh, 1371);
		stringLabelMap.put(R.string.bv, 591);
		stringLabelMap.put(R.string.bu, 1753);
		stringLabelMap.put(R.string.dj, 1751);
		stringLabelMap.put(R.string.md, 1752);
	
		labelTableMap = new ArrayMap();
		// largeIconMap and darkIconMap stored here are the same objects viewTableMap holds, so a
		// change made through one path shows up through the other.
		labelTableMap.put(R.string.c6, largeIconMap);
		labelTableMap.put(R.string.pz, listIconMap);
		labelTableMap.put(R.string.lc, gridIconMap);
		labelTableMap.put(R.string.cy, compactIconMap);
		labelTableMap.put(R.string.gw, badgeIconMap);
		labelTableMap.put(R.string.em, textIconMap);
		labelTableMap.put(R.string.rx, darkIconMap);
		labelTableMap.put(R.string.dx, noteIconMap);
		labelTableMap.put(R.string.rj, starIconMap);
		labelTableMap.put(R.string.rg, lockIconMap);
		labelTableMap.put(R.string.pa, linkIconMap);
		labelTableMap.put(R.string.me, tinyIconMap);
		labelTableMap.put(R.string.y9, cloudIconMap);
		labelTableMap.put(R.string.dg, syncIconMap);
		
		viewTableMap = new ArrayMap();
		viewTableMap.put(R.id.a0o, menuIconMap);
		viewTableMap.put(R.id.a0s, fileIconMap);
		viewTableMap.put(R.id.a0y, folderIconMap);
		viewTableMap.put(R.id.a0i, darkIconMap);
		// The only entry that exposes baseMap; removing it would leave baseMap unreachable from
		// outside this class.
		viewTableMap.put(R.id.a0w, baseMap);
		viewTableMap.put(R.id.a0l, largeIconMap);
	}
}
