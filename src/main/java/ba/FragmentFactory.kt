package ba

import androidx.fragment.app.Fragment
import com.calrizo.R
import com.calrizo.briefcase.domain.entity.FileEntity
import gc.SectionFragment

class FragmentFactory {
    companion object {
        /** The folder section of file; in upload mode, the section that uploads into it. */
        fun newInstance(file: FileEntity, uploadMode: Boolean, isRoot: Boolean, path: String): Fragment =
            SectionFragment.newInstance(file, if (uploadMode) R.string.upload_files else 0)
    }
}
