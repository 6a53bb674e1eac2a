/*
 * Exchanges an access key id, private key and refresh token for a session. login posts an XML
 * token request. On a success status it reads the user link from the reply body and the Location
 * header into a new SugarSyncAuth. An unsuccessful status or an XML parse error yields null, so
 * callers must check the result.
 */
package obbetra.filexpert.model.implement.net.sugarsync2;

import okhttp3.Response;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.net.sugarsync.SugarSyncApi;
import obbetra.filexpert.model.implement.net.sugarsync.http.request.QuotaXmlHandler;

public class SugarSyncAuth
{
    /**
     * location holds the Location header of the authorization reply, and userHref holds the text
     * of its user element.
     */
    public String location, refreshToken, userHref;

    public SugarSyncAuth(String refreshToken, String location, String userHref)
    {
        this.location = location;
        this.refreshToken = refreshToken;
        this.userHref = userHref;
    }

    public static SugarSyncAuth login(String accessKeyId, String privateKey, String reFreshToken) throws IOException
    {
        Response response = SugarSyncHttp.post("https://api.sugarsync.com/authorization", buildAuthXml(accessKeyId, privateKey, reFreshToken), "application/xml", null);

        SugarSyncAuth sugarSyncAuth = null;

        if(SugarSyncApi.isSuccessResponse(response))
        {
            try
            {
                // Parser errors are caught below and leave the result null, while an IOException
                // from reading the body propagates.
                String userHref = parseUserHref(FileUtils.streamToString(response.body().byteStream(), "utf-8"));
                sugarSyncAuth = new SugarSyncAuth(reFreshToken, response.header("Location"), userHref);
            } catch (ParserConfigurationException e)
            {

            }
            catch (SAXException e)
            {

            }
        }

        return sugarSyncAuth;
    }

    private static String parseUserHref(String responseEntry) throws IOException, ParserConfigurationException, SAXException
    {
        // QuotaXmlHandler is used here for the text it collects inside the user element.
        QuotaXmlHandler quotaXmlHandler = new QuotaXmlHandler();
        SugarSyncApi.parseXml(quotaXmlHandler, responseEntry);
        return quotaXmlHandler.getHref();
    }

    private static String buildAuthXml(String accessKeyId, String privateKey, String reFreshToken)
    {
        // String.format fills the three %s slots in order: key id, private key, refresh token.
        String format = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<tokenAuthRequest>"
                + "<accessKeyId>%s</accessKeyId>"
                + "<privateAccessKey>%s</privateAccessKey>"
                + "<refreshToken>%s</refreshToken>"
                + "</tokenAuthRequest>";
        return String.format(format, accessKeyId, privateKey, reFreshToken);
    }
}
