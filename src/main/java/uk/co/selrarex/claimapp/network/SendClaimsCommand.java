/*
 * Sends one claim to the server as JSON under the path api/journey/claim. Before serialising,
 * initCommand turns each damaged area's image URI into a compressed base64 string and passes that
 * map to claim.toJson, then builds the request with getRequest. The command is Parcelable and
 * carries only its claim, so it can be rebuilt from a Parcel. processRequest and saveCommand are
 * empty: a response is not read and nothing is stored on failure.
 */
package uk.co.selrarex.claimapp.network;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.utils.ImageCompressor;
import uk.co.selrarex.emap.library.network.HttpCommand;

public class SendClaimsCommand extends HttpCommand {

    private Claim claim;

    public SendClaimsCommand(Claim claim) {
        this.claim = claim;
    }

    /*
     ******************************. Parcelable functionality *****************************************************
     */
    public static final Parcelable.Creator<SendClaimsCommand> CREATOR = new Parcelable.Creator<SendClaimsCommand>() {

        @Override
        public SendClaimsCommand[] newArray(int size) {
            return new SendClaimsCommand[size];
        }

        @Override
        public SendClaimsCommand createFromParcel(Parcel source) {
            // Reads exactly what writeToParcel writes, the single claim, using Claim's class
            // loader so the Parcelable type can be resolved.
            Claim claim = source.readParcelable(Claim.class.getClassLoader());
            return new SendClaimsCommand(claim);
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(claim, flags);
	}

    /*
     ******************************. HttpCommnad functionality ****************************************************
     */

    @Override
    protected void initCommand() {

        // These segments are passed to getRequest last and form the request path.
        String[] url = {"api", "journey", "claim"};

        // Images are converted before toJson runs so the JSON body carries image data rather than
        // URIs.
        Map<String, String> images = prepareImages(claim.getDamagedAreas());

        String json = claim.toJson(context, images).toString();

        this.request = getRequest(context, true, json, true, new HashMap<String, String>(), url);
    }

    @Override
    protected void processRequest(String data) {

    }

    @Override
    protected void saveCommand() {

    }

    /**
     * Keeps every area key: a null path maps to null and any other value is parsed as a URI and
     * compressed to base64, so {areaA: null, areaB: someUri} becomes {areaA: null, areaB: base64
     * string}.
     */
    private Map<String, String> prepareImages(Map<String, String> areasAndUris) {

        Map<String, String> areasAndImages = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : areasAndUris.entrySet()) {

            String imagePath = entry.getValue();

            if (imagePath == null) {

                areasAndImages.put(entry.getKey(), null);

            } else {

                Uri uriToImage = Uri.parse(imagePath);
                String image = new ImageCompressor().getImageAsBase64(context, uriToImage);

                areasAndImages.put(entry.getKey(), image);
            }
        }

        return areasAndImages;
    }
}
