package com.evtavia.rtn;

/***
 * This is RTNKey class, a simple data holder for the RTN key.
 */
public final class RtnKey {
    private byte[] key;

    /**
     * Copies the array, so later changes to the caller's array do not affect this key. A null
     * input leaves key null.
     */
    public RtnKey(final byte[] key){
        if (key != null){
            this.key = new byte[key.length];
            System.arraycopy(key, 0, this.key, 0, this.key.length);
        }
    }

    /**
     * Overrides Object.equals method.
     *
     * @return true if two RtnKey objects hold the same
     *                non-empty key data
     * @param o - other object of this class.
     */
    @Override
    public final boolean equals(Object o) {
        boolean result = false;

        if(o != null){
            RtnKey other = (RtnKey) o;

            if(this.key != null && other.key != null && this.key.length == other.key.length){
                boolean matched = false;
                for(int i = 0; i < this.key.length;i++){
                    if(this.key[i] != other.key[i]){
                        return result;
                    }
                    matched = true;
                }

                result = matched;
            }
        }

        return result;
    }

    /**
     * Return RTN key data
     * @return RTN key data
     */
    public final byte[] getRTNKey(){
        return this.key;
    }
}
