package uk.co.selrarex.emap.library.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

/**
 * Runs the commands that Command.start sends, one at a time on the service's worker thread.
 */
public class NetworkService extends IntentService {

    public NetworkService() {
        super(NetworkService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Command command = intent.getParcelableExtra(Command.COMMAND);
        ResultReceiver receiver = intent.getParcelableExtra(Command.RECEIVER);
        // The receiver is attached before execute, so the command can send its result back.
        command.setReceiver(receiver);
        // IntentService stops itself once its queue is empty, so the command gets the application
        // context.
        command.execute(getApplicationContext());
    }
}
