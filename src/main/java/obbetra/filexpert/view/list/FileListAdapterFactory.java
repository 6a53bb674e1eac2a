/*
 * Chooses the FileListAdapter subclass for a content type code, so callers get one adapter object
 * per listing type and drive it only through the base class. Several codes share an adapter: seven
 * go to MediaCell, three to MediaColumn and two to FileIdCell.
 */
package obbetra.filexpert.view.list;

import android.content.Context;

import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.cell.AppCell;
import obbetra.filexpert.view.cell.DateGroupedCell;
import obbetra.filexpert.view.cell.CategoryIconCell;
import obbetra.filexpert.view.cell.ExpiredStatusCell;
import obbetra.filexpert.view.cell.FileCell;
import obbetra.filexpert.view.cell.FileDetailItem;
import obbetra.filexpert.view.cell.FileIdCell;
import obbetra.filexpert.view.cell.HighlightColumn;
import obbetra.filexpert.view.cell.LabelColumn;
import obbetra.filexpert.view.cell.MediaCell;
import obbetra.filexpert.view.cell.MediaColumn;
import obbetra.filexpert.view.cell.OldPathColumn;
import obbetra.filexpert.view.cell.PathColumn;
import obbetra.filexpert.view.cell.PermissionColumn;
import obbetra.filexpert.view.cell.SimpleCell;
import obbetra.filexpert.view.cell.SizeCell;
import obbetra.filexpert.view.cell.SizeColumn;
import obbetra.filexpert.view.cell.SmbInfoItem;

public class FileListAdapterFactory {
    /**
     * A new adapter is built on every call and nothing is cached. An unlisted code falls to the
     * default and gets the same FileDetailItem as 512.
     */
    public static FileListAdapter createAdapter(Context context, int dtype, ItemClickHandler listener) {
        FileListAdapter adapter;
        switch (dtype) {
            case 256:
                adapter = new PermissionColumn(context, listener);
                break;
            case 512:
                adapter = new FileDetailItem(context, listener);
                break;
            case 768:
                adapter = new HighlightColumn(context, listener);
                break;
            case 9216:
                adapter = new CategoryIconCell(context, listener);
                break;
            case 9472:
                adapter = new AppCell(context, listener);
                break;
            case 9728:
                adapter = new SizeCell(context, listener);
                break;
            case 12544:
            case 12800:
            case 13056:
            case 13568:
            case 14080:
            case 14336:
            case 14592:
                adapter = new MediaCell(context, listener);
                break;
            case 13824:
                adapter = new FileCell(context, listener);
                break;
            case 16640:
                adapter = new SizeColumn(context, listener);
                break;
            case 16896:
                adapter = new OldPathColumn(context, listener);
                break;
            // 17152 is also the data id that FileListAdapter.hasLabel tests for.
            case 17152:
                adapter = new LabelColumn(context, listener);
                break;
            case 17408:
                adapter = new PathColumn(context, listener);
                break;
            case 18176:
                adapter = new SmbInfoItem(context, listener);
                break;
            case 18432:
                adapter = new DateGroupedCell(context, listener);
                break;
            // Only MediaColumn is also given the code, so one class serves all three while keeping
            // which of them it was built for.
            case 8448:
            case 8704:
            case 8960:
                adapter = new MediaColumn(context, listener, dtype);
                break;
            case 9984:
                adapter = new SimpleCell(context, listener);
                break;
            case 13312:
            case 14593:
                adapter = new FileIdCell(context, listener);
                break;
            case 14594:
                adapter = new ExpiredStatusCell(context, listener);
                break;
            default:
                adapter = new FileDetailItem(context, listener);
                break;
        }
        return adapter;
    }
}
