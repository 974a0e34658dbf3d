/*
 * Builds the account's briefcase root as a root File under the session's user id, named by the
 * localized briefcase string.
 */
package ec;

import android.content.Context;

import com.calrizo.R;
import com.calrizo.objects.File;

public final class FileResolver {
    private FileResolver() {
    }

    /** The root folder of the account's briefcase. */
    public static File resolve(Context context, UserSession account) {
        return File.newRootFile(account.userId, "00000000000000000000000000000000", 1, context.getString(R.string.briefcase));
    }
}
