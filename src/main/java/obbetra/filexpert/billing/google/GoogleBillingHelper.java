package obbetra.filexpert.billing.google;

import obbetra.filexpert.billing.BillingListener;

/**
 * The Google Play billing client. Play billing is not rebuilt here: this plain stand-in's set-up
 * reports billing ready, so with the Play Store installed a purchase flow is started, but it keeps
 * BillingListener's answers: the flow never completes, nothing is owned and every product stays unpaid.
 */
public class GoogleBillingHelper extends BillingListener
{
  @Override
  public void onSetupFinished()
  {
    isPurchasing = true;
  }
}
