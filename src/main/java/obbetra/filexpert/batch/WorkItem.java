/*
 * Describes one file operation by source name, source path and destination. Equality ignores the
 * destination when either side leaves it null.
 */
package obbetra.filexpert.batch;

public class WorkItem
{
	public String mSrcName;
	public String mSrcPath;
	public String mDst;
	
	/**
	 * mSrcName and mSrcPath must be non-null on both sides. For example, ("a", "/x", null) equals
	 * ("a", "/x", "/y").
	 */
	public boolean equals(Object obj)
	{
		boolean result = false; 
		if(obj instanceof WorkItem)
		{
			WorkItem dstWorkItem = (WorkItem)obj;
				if (dstWorkItem.mSrcName.compareTo(mSrcName) == 0
				&& dstWorkItem.mSrcPath.compareTo(mSrcPath) == 0)
				{
					if(mDst == null  || dstWorkItem.mDst == null)
					   {result = true;}
					else if (dstWorkItem.mDst.compareTo(mDst) == 0)
					{result = true;}
				}	
		}
		return result;
	}
}
