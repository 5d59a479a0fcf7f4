/*
 * Posts a claim's JSON to the url_test address plus a random UUID segment, and keeps the request
 * body in the content provider when sending fails. initCommand builds an HttpPost with a UTF-8
 * JSON entity; execute runs the superclass and, if the result bundle reports no success while a
 * request remains, saves its body and clears the request. processException and processError also
 * save. saveCommand reads the posted entity back as text and inserts it into CLAIM_URI under the
 * column JSON, which PostponedClaims later reads and replays.
 */
package uk.co.selrarex.claimapp.network;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.store.ClaimAppContentProvider;
import uk.co.selrarex.claimapp.utils.ImageCompressor;
import uk.co.selrarex.emap.library.network.BundleContract;
import uk.co.selrarex.emap.library.network.HttpCommand;
import uk.co.selrarex.emap.library.network.utils.Logger;

public class SendStatisticCommand extends HttpCommand {
	
	private Claim claim;
	
    public SendStatisticCommand(Claim claim) {
        this.claim = claim;
        skipNotify = true;
    }
	
	/*
	 ******************************. Parcelable functionality *****************************************************
	 */
	public  static final Parcelable.Creator<SendStatisticCommand> CREATOR = new Parcelable.Creator<SendStatisticCommand>() {

		@Override
		public SendStatisticCommand[] newArray(int size) {
			return new SendStatisticCommand[size];
		}

		@Override
		public SendStatisticCommand createFromParcel(Parcel source) {
            Claim claim = source.readParcelable(Claim.class.getClassLoader());
			return new SendStatisticCommand(claim);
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
        // getUri adds a fresh random UUID each time, so each call of initCommand targets a new
        // path.
        request = new HttpPost(getUri());
        request.setHeader("Content-Type", "application/json; charset=UTF-8");
 	    try {
            ((HttpPost) request).setEntity(buildEntity());
        } catch (UnsupportedEncodingException e) {
            Logger.e(e, "Failed to encode entity", context);
        }    
	}

	@Override
	protected void processRequest(String data) {
		// Only logs; the response text in data is not parsed.
		Logger.d("server returns 204 - NO CONTENT", context);
	}

	/**
	 * A request that could not be made at all (the server is down, say) fails in execute, not in
	 * processException or processError: its body, once built, is kept for a later retry too.
	 */
	@Override
	public void execute(Context context) {
		super.execute(context);
		// Reads the SUCCESS flag from resultData after super.execute has run; the null check means
		// the body is saved here only while a request object is still held.
		if (!resultData.getBoolean(BundleContract.SUCCESS) && request != null) {
			saveCommand();
			// kept once: the outer call of a 410 retry finds nothing left to keep
			request = null;
		}
	}

	@Override
	protected void processException(int netwrokExceptionCode) {
		// The same log text is used here and in processError; only the code differs.
		Logger.e("TrackCommand receive exception " + netwrokExceptionCode, context);		
		saveCommand();
	}

	@Override
	protected void processError(int errorCode) {
		Logger.e("TrackCommand receive exception " + errorCode, context);		
		saveCommand();
	}

	@Override
	protected void saveCommand() {
        Logger.d("Save claims data", context);
        try {
            // Reads the body back from the entity, so the stored JSON is exactly what was posted,
            // images already in base64 form.
            String claim = EntityUtils.toString(((HttpPost)request).getEntity(), "UTF-8");
            ContentValues cv = new ContentValues(1);
            cv.put("JSON", claim);

            // The inserted row is the one PostponedClaims later queries, rebuilds into a Claim and
            // deletes.
            context.getContentResolver().insert(ClaimAppContentProvider.CLAIM_URI, cv);
        } catch (ParseException e) {
            Logger.e(e, "Failed to obtain entity", context);
        } catch (IOException e) {
            Logger.e(e, "Failed to obtain entity", context);
        }
	}
	
	/**
	 * Takes the base address from the url_test string resource and appends one path segment of a
	 * random UUID, 36 characters long.
	 */
	private String getUri() {
        String base = context.getString(R.string.url_test);
        Uri.Builder builder = Uri.parse(base).buildUpon();
        builder.appendPath(UUID.randomUUID().toString());
        return builder.toString();
	}

    private HttpEntity buildEntity() throws UnsupportedEncodingException {

        // Stays null when the claim reports its images already converted, so toJson receives null
        // and images are not compressed again.
        Map<String,String> images = null;

        if (!claim.imagesAlreadyConverted()) {

            images = prepareImages(claim.getDamagedAreas());
        }

        String json = claim.toJson(context, images).toString();
        // Logs only the length of the JSON, not its content.
        Log.d("MINE", "Claim JSON built, " + json.length() + " chars");
        return new StringEntity(json, "UTF-8");
    }

    /**
     * Maps each area to base64 image data, keeping null paths as null; it matches prepareImages in
     * SendClaimsCommand.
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
