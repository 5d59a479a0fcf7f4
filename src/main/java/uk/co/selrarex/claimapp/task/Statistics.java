/*
 * Collects claims and sends one SendStatisticCommand per claim: the async method calls start with
 * the context and null, and the other calls execute. The list is never cleared, so calling either
 * method again sends every collected claim again.
 */
package uk.co.selrarex.claimapp.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.network.SendStatisticCommand;

public class Statistics {

    private Context context;
    private List<Claim> claims = new ArrayList<Claim>();

    public Statistics(Context context) {
        this.context = context;
    }

    public void addClaim(Claim claim) {
        claims.add(claim);
    }

    public void notifyThirdPartyServerAsync() {
        for (Claim claim : claims) {
            new SendStatisticCommand(claim).start(context, null);
        }
    }

    public void notifyThirdPartyServer() {
        for (Claim claim : claims) {
            new SendStatisticCommand(claim).execute(context);
        }
    }

}
