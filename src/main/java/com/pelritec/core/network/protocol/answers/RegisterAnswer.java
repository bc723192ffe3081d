/*
 * Reply with only a result code: adds a constructor and inherits all parsing from Response.
 */
package com.pelritec.core.network.protocol.answers;

import android.content.Context;

class RegisterAnswer extends Response
{
    RegisterAnswer(Context context)
    {
        super(context);
    }
}
