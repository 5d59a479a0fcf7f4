/*
 * Packages a claim into a ZIP attachment and hands it to an email app. onPreExecute shows a
 * progress dialog on the UI thread. doInBackground writes an HTML summary to a temp file, lists it
 * with the claim's damaged-area images and zips them. onPostExecute then either shows a failure
 * toast or records the claim for statistics and opens an email chooser. A null File is the only
 * failure signal passed from the background step to the UI step.
 */
package uk.co.selrarex.claimapp.task;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import uk.co.selrarex.claimapp.R;
import uk.co.selrarex.claimapp.dialog.SendEmailProgressDialog;
import uk.co.selrarex.claimapp.model.Claim;
import uk.co.selrarex.claimapp.ui.fragment.ClaimFragment;
import uk.co.selrarex.claimapp.utils.IOHelper;
import uk.co.selrarex.claimapp.utils.Logger;
import uk.co.selrarex.claimapp.utils.html.HtmlBuilder;
import uk.co.selrarex.claimapp.utils.zip.ZipBuilder;

public class SendEmailTask extends AsyncTask<Void, Void, File> {

    private static final String TAG = SendEmailTask.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    private Claim claim;
    private Activity context;
    private SendEmailProgressDialog dialog;
    private Fragment fragment;


    public SendEmailTask(Fragment fragment, Claim claim) {
        this.fragment = fragment;
        this.claim = claim;
        // The activity is taken from the fragment here, so the fragment has to be attached when
        // the task is constructed.
        context = fragment.getActivity();
    }

    @Override
    protected void onPreExecute() {
        dialog = SendEmailProgressDialog.getInstance();
        dialog.show(fragment.getFragmentManager(), SendEmailProgressDialog.TAG);
    }

    @Override
    protected File doInBackground(Void... params) {
        try {
            File htmlFile = buildHtml();
            Map<String, String> files = prepareFiles(htmlFile);
            return buildZip(files);
        } catch (Exception e) {
            LOG.e(e, "Fail send EMAIL:");
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // On failure the dialog is dismissed and the user is told, and nothing is recorded in
        // statistics.
        if (file == null) {
            LOG.w("Fail create ZIP attachements");
            dialog.dismiss();
            Toast.makeText(context, R.string.toast_unable_send_email, Toast.LENGTH_SHORT).show();
        } else {
            // Statistics are sent only after a ZIP was built, as one command for this claim,
            // before the email intent is launched.
            Statistics statistics = new Statistics(context);
            statistics.addClaim(claim);
            statistics.notifyThirdPartyServerAsync();
            sendEmail(fragment, file);
        }
    }

    private File buildHtml() throws Exception {
        LOG.d("save CLAIM DETAILS");
        String htmlFileName = fragment.getString(R.string.html_details_filename);
        File htmlFile = IOHelper.getTempFile(htmlFileName);
        HtmlBuilder htmlBuilder = new HtmlBuilder(context);
        htmlBuilder.build(claim);
        return htmlBuilder.save(htmlFile);
    }

    /**
     * Maps entry names to URI strings for ZipBuilder. Each damaged-area key gets .jpg appended, so
     * key front becomes front.jpg with its stored value. The HTML file is added last under its own
     * name with a file URI, so it overwrites any image entry with the same name.
     */
    private Map<String, String> prepareFiles(File htmlFile) {
        Map<String, String> originFiles = claim.getDamagedAreas();

        Map<String, String> result = new HashMap<String, String>();
        for (String key : originFiles.keySet()) {
            String value = originFiles.get(key);
            result.put(key + ".jpg", value);
        }
        result.put(htmlFile.getName(), Uri.fromFile(htmlFile).toString());
        return result;
    }

    private File buildZip(Map<String, String> files) throws Exception {
        LOG.d("cretae ZIP archive");
        return ZipBuilder.build(context, files);
    }

    /**
     * Builds an ACTION_SEND intent whose message/rfc822 type narrows the chooser to email
     * handlers. Two recipients, the subject and the body come from string resources, and the ZIP
     * goes in as a file URI stream. The chooser is started for result with
     * ClaimFragment.SEND_EMAIL_RRSULT_CODE, and the hosting activity is then finished.
     */
    private void sendEmail(Fragment fragment, File zipFile) {
        LOG.d("Email atachments ZIP archive: %s", zipFile);
        Resources res = context.getResources();
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { res.getString(R.string.email_adress),
                res.getString(R.string.email_adress_additional) });
        email.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.email_subject));
        email.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.email_text));
        email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));
        context.startActivityForResult(
                Intent.createChooser(email, res.getString(R.string.email_intent_dialog_text)),
                ClaimFragment.SEND_EMAIL_RRSULT_CODE);
        fragment.getActivity().finish();
    }

}
