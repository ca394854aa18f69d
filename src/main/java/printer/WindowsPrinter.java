package printer;

/**
 * Prints through the first printer the system lists. Every failure, including an empty list, is
 * printed and passed to onFailure rather than thrown.
 */
public class WindowsPrinter implements Printer
{
    @Override
    public void print(byte[] data, PrintCallback callback)
    {
        try
        {
            z2.a_2[] printerList = new z2.c_2().a();
            if (printerList.length == 0)
            {
                throw new Exception("Aucune imprimante disponible");
            }
            else
            {
                // When several printers are present, only the one at index 0 is used.
                var printer = printerList[0];
                String emulation = "windows-1252";
                var pprinter = new w2.b_2(printer, 203, 48, 32, new w2.a_2(emulation, 16));

                pprinter.g(new String(data), 20);

                if (callback != null)
                {
                    callback.onSuccess(new PrintResult()
                    {
                        @Override
                        public byte[] getData()
                        {
                            // A successful print carries no data.
                            return null;
                        }
                    });
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

            if (callback != null)
            {
                callback.onFailure(e);
            }
        }


    }
}
