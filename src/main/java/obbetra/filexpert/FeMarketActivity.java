/*
 * Data for one promotion campaign: its id, code, name and description.
 */
package obbetra.filexpert;

public class FeMarketActivity{
    public int id;
    public String code;
    public String name;
    public String desc;
}
