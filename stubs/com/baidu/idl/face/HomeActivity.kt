// Stand-in for the face SDK's verification screen: whoever plays the person answers it.
package com.baidu.idl.face

import android.app.Activity

class HomeActivity : Activity()
