/*
 * Reply with only a result code: adds a constructor and inherits all parsing from Response.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

class ChangePasswordAnswer extends Response
{
    ChangePasswordAnswer(Context context)
    {
        super(context);
    }
}
