package valletra;

/**
 *  This class implements a fixed sized slide buffer (FIFO stack).
 *  Assumption: -1 counts as a 'don't care' number, -1 shouldn't be required when writing data to the
 *              buffer but when reading.
 */
public class IntSlideBuffer {
    private int[] buf;
    private int length;
    
    public IntSlideBuffer() {
        this(8);
    }
    
    /**
     *
     * @param length The number of available buffer slots
     */
    public IntSlideBuffer(int length) {
        this.buf = new int[length];
        this.length = length;
    }
    
    /**
     * Shifts each slot one place left, drops the oldest value and stores c last. Until length
     * writes have happened, the leading slots still hold 0.
     */
    public void write(int c) {
        for(int i=1;i<this.length;i++)
            this.buf[i-1] = this.buf[i];
        this.buf[this.length-1] = c;
    }
    
    // Compares the current buffer-data to submitted data
    public boolean matches(int[] b) {
        int rval = 0;
        // The pattern must be exactly as long as the buffer.
        if( this.length != b.length )
            return false;
        
        rval = 1;
        for(int i=0;i<this.buf.length;i++) {
            // A -1 in the pattern matches any stored value. A -1 stored in the buffer has no
            // special meaning.
            if((b[i]!=this.buf[i]) & (b[i] != -1))
                rval = 0;
        }
        return (rval==1?true:false);
    }
    
    // Resize the buffer
    public void resize(int sz) {
        // Keeps the first slots, which are the oldest, up to sz; a larger buffer holds 0 after them.
        this.length = sz;
        int[] nbuf = new int[sz];
        for(int i=0;i<Math.min(sz, this.buf.length);i++)
            nbuf[i] = this.buf[i];
        this.buf = nbuf;
    }
    
    public String toString()
    {
        String s = "[";
        for(int b : this.buf)
            s += b + " ";
        
        s += "]";
        return s;
    }

    public int getLength() {
        return length;
    }

    public int[] getContent() {
        return buf;
    }
    
}
