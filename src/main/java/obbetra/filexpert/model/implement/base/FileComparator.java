/*
 * Orders file entries for the list: non-null directories precede files, and entries of the same
 * kind are compared by name, extension, size or modification time according to the sort mode. The
 * direction field swaps the operands, and setSort lets one instance be re-targeted between sorts.
 */
package obbetra.filexpert.model.implement.base;

import java.util.Comparator;

import obbetra.filexpert.model.implement.FileInfo;

public class FileComparator implements Comparator {
	private int desc;
	private int sortMode;

	public FileComparator(int pSortMode, int pDesc) {
		sortMode = pSortMode;
		desc = pDesc;
	}

	/**
	 * Mode 2 compares the text after the last dot, case-sensitively; a name without a dot is
	 * compared whole, so README is set against txt from a.txt. Mode 0 and unknown modes fall back
	 * to case-insensitive name order.
	 */
	private int compareBySortMode(FileInfo infoa, FileInfo infob) {
		int sortCompare = 0;
		switch (sortMode) {
		case 1:
			sortCompare = infoa.getName().compareToIgnoreCase(infob.getName());
			break;
		case 2:
			String nama = infoa.getName();
			String aExtension = nama.substring(nama.lastIndexOf(".") + 1);
			String namb = infob.getName();
			String bExtension = namb.substring(namb.lastIndexOf(".") + 1);
			sortCompare = aExtension.compareTo(bExtension);
			break;
		case 3:
			Long lena = Long.valueOf(infoa.getSize2());
			Long lenb = Long.valueOf(infob.getSize2());
			sortCompare = lena.compareTo(lenb);
			break;
		case 4:
			Long timea = Long.valueOf(infoa.getModifiedTime());
			Long timeb = Long.valueOf(infob.getModifiedTime());
			sortCompare = timea.compareTo(timeb);
			break;

		case 0:
		default:
			sortCompare = infoa.getName().compareToIgnoreCase(infob.getName());
			break;
		}
		return sortCompare;
	}

	/**
	 * Null on either side counts as equal. desc 1 compares a to b; any other value swaps them,
	 * reversing the order among directories and among files.
	 */
	public int compareEntries(FileInfo a, FileInfo b) {
		int sortCompare = 0;

		if (a == null || b == null)
			return sortCompare;

		boolean fa = a.isDirectory();
		boolean fb = b.isDirectory();

		// directories always come before files
		if (fb && !fa)
			sortCompare = 3;
		else if (fa && !fb)
			sortCompare = -1;
		else {
			if (this.desc == 1) {
				sortCompare = compareBySortMode(a, b);
			} else {
				sortCompare = compareBySortMode(b, a);
			}
		}

		return sortCompare;
	}

	public void setSort(int pSortMode, int pDesc) {
		sortMode = pSortMode;
		desc = pDesc;
	}

	@Override
	public int compare(Object obja, Object objb) {
		return compareEntries((FileInfo) obja, (FileInfo) objb);
	}
}
