package obbetra.filexpert.contentprovider.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalContentProvider$deleteProcessCancelSignalReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent.getAction().equals("delete_cancel"))
    {
      int deleteId = paramIntent.getIntExtra("intent_delete_id", 0);
      LocalContentProvider.deleteCancelFlags.put(Integer.valueOf(deleteId), Boolean.valueOf(true));
    }
  }
}
