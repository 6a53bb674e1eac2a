package obbetra.filexpert.billing.google;

import obbetra.filexpert.billing.BillingListener;

/**
 * The Google Play billing client. Play billing is not rebuilt here: this plain stand-in keeps
 * BillingListener's answers, so nothing is owned, no purchase flow starts and every product stays unpaid.
 */
public class GoogleBillingHelper extends BillingListener
{
}
