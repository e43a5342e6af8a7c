package com.dalrito.sdk;

import android.util.SparseArray;

import com.dalrito.sdk.util.Logger;

public class ServiceState
{
    private final static SparseArray codeToState = new SparseArray();
    public final static ServiceState DEFAULT = new ServiceState(-1);
    public final static ServiceState FALLBACK = new ServiceState(0);
    public final static ServiceState TEST = new ServiceState(1);
    
    private final int code;
    
    
    private ServiceState(int code)
    {
        this.code = code;
        
        if(codeToState.get(code) != null)
            Logger.log(54, 190, new Object[] { Integer.valueOf(code) });
        else
            codeToState.put(code, this);
    }


    @Override
    public boolean equals(Object other)
    {
        if(other == this)
            return true;
        return false;
    }
    
    
    public static ServiceState fromCode(int code)
    {
        ServiceState state = (ServiceState)codeToState.get(code);
        if(state != null)
            return state;

        throw new IllegalArgumentException("[142] " + Integer.toString(code));
    }
    
    
    public int getCode()
    {
        return code;
    }
}
