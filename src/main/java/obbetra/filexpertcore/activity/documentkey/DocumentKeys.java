package obbetra.filexpertcore.activity.documentkey;

/** The extensions of the files the app counts as documents. */
public class DocumentKeys {
	public static final String[] DOCUMENT_TYPES = { "doc", "docx", "pdf", "txt", "xls", "xlsx", "ppt", "pptx" };
}
