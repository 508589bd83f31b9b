/*
 * Command-line tool that fetches UTLF records from a repository client and writes them to files or
 * standard output. main sets UTF-8 console streams and parses the arguments into the static
 * opConfig. It may then unlock a PKCS#12 key through edb, and passes control to opRetrieve for a
 * single id or to opRetrieveList for a list document. opRetrieveList starts one Retriever thread
 * per id, capped at NumberOfSimultaneousRetriever live threads through the shared retrievers
 * vector. The -conf option fills the static repository_dict, and both operations read it to decide
 * how the repository client is built.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jp.ac.tokushima_u.db.common.ChronoUtility;
import jp.ac.tokushima_u.db.common.IOUtility;
import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.logistics.Logistics;
import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.UTLFId;
import jp.ac.tokushima_u.db.utlf.content.UDate;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UObject;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.db.utlf.content.UReference;
import jp.ac.tokushima_u.db.utlf.content.UString;
import jp.ac.tokushima_u.db.utlf.repository.UTLFRepositoryClient;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbFile;

public class UTLFRetrieve
{
  final static String	UTLFRetrieve_dist_DIR   = "http://downloads.example/dist/EDB/Java/UTLFRetrieve";
  final static String	UTLFRetrieve_dist_URL   = UTLFRetrieve_dist_DIR + "/UTLFRetrieve.jar";
  final static String	UTLFRetrieve_dist_VER   = UTLFRetrieve_dist_DIR + "/UTLFRetrieve.version";
  /**
   * Printed by main when "-version" is the first argument.
   */
  final static double	UTLFRetrieve_VERSION    = 1.00;

  /**
   * Prints every accepted command form to standard error and ends the process with status 0; main
   * calls it when there are no arguments or the operation is not recognised.
   */
  private static void	usage_and_exit() {
    System.err.println("Usage: UTLFRetrieve [-version]");
    System.err.println("Usage: UTLFRetrieve retrieve <UTLF-ID> -out <path>");
    System.err.println("Usage: UTLFRetrieve retrieve-list -in <list.utlf> -dir <dir>");
    System.err.println("Usage: UTLFRetrieve retrieve-list -in <list.utlf> -dir <dir> -since YYYY-MM-DD");
    System.exit(0);
  }

  /**
   * Null unless -conf was given; when null, both operations call
   * Logistics.createRepositoryClient() with no arguments, otherwise they pass this dict and false.
   */
  static UDict		repository_dict	= null;

// Multi Threading Retriever Class

  final static int	NumberOfSimultaneousRetriever	= 32;

  /**
   * Vector methods are synchronized, so workers removing themselves and the main thread reading
   * size() share it without extra locking. Each Retriever is added before start() and removes
   * itself at the end of run(), so the size is the number of started but unfinished threads.
   */
  static Vector<Retriever>	retrievers		= new Vector<Retriever>();

  /**
   * Fetches one record on its own thread and saves it as the URL-encoded id plus ".utlf", placed
   * by opConfig.makePathedFile.
   */
  static class	Retriever extends Thread
  {
    UTLFRepositoryClient	repository;
    UTLFId			id;
    /**
     * Creating thread, interrupted at the end of run() so a sleeping dispatch or wait loop wakes
     * early.
     */
    Thread			parent;

    Retriever(UTLFRepositoryClient repdb,UTLFId i) {
      repository	= repdb;
      id		= i;
      parent		= Thread.currentThread();
    }

    public void		run() {
      boolean		status	= false;
      try {
        UTLF	utlf	= repository.retrieve(id);
        utlf.save(opConfig.makePathedFile(TextUtility.textURLEncode(id.toString()) + ".utlf"));
        status	= true;
      } catch(UTLFException ex) {
      } catch(IOException ex) {
      }
      // Any UTLFException or IOException from retrieve or save is reported only as a single "!" on
      // standard error, with no details.
      if(!status) {
        System.err.print("!");
      }
      // Removal comes before the interrupt so the parent, once woken, already sees the smaller
      // size.
      retrievers.remove(this);
      parent.interrupt();
    }
  }

  /**
   * The list document has one of two shapes: a single entry under the empty key holding UReference
   * values, or a dictionary keyed by id strings whose values may be dates. Returns only after
   * every started Retriever has removed itself.
   */
  static void	opRetrieveList(Reader src)
    throws UTLFException, IOException
  {
    UTLFRepositoryClient	repository	= (repository_dict == null)
      ? Logistics.createRepositoryClient()
      : Logistics.createRepositoryClient(repository_dict,false);
      
    UTLF		utlf	= new UTLF(src);

    UDict		dict;

    dict	= utlf.getContentDict();
    if(dict != null) {
      if(dict.isSingleAndNullKeyed()) {
        int				n	= 0;
        List<UReference>  list	= dict.getObjectList(UReference.class,"");

        // The total count is printed in parentheses before any retrieval starts.
        System.err.println("(" + list.size() + ")");
        for(UReference uo : list) {

          while(retrievers.size() >= NumberOfSimultaneousRetriever) {
            // An interrupt from a finishing Retriever cuts the sleep short; the exception is
            // ignored and the size is checked again.
            try { Thread.sleep(10); } catch(InterruptedException ex) {}
          }

          try {
            Retriever		retriever	= new Retriever(repository,uo.toUTLFId());
            retrievers.add(retriever);
            retriever.start();
          } catch(UTLFException ex) {
            System.err.println(ex);
          }
          // Progress marks: on n = 256, 512 and 768 a dot is printed, and on n = 1024 the number
          // 1024 is printed. An id whose conversion fails still advances n.
          if(((++n) % 1024) == 0) {
            System.err.print(n);
          } else if((n % 256) == 0) {
            System.err.print(".");
          }
        }
      } else {
        int		n	= 0;
        int		skips	= 0;
        
        // Each key is taken as an id string and turned into a UTLFId.
        Set<String>	keys	= dict.getKeySet();
        System.err.println("(" + keys.size() + ")");
        if(opConfig.sinceDate != null) {
          System.err.println("Retrieving new information since " + opConfig.sinceDate.getText() + " .");
        }
        for(String k : keys) {

          if(opConfig.sinceDate != null) {
            UObject	uo	= dict.getNodeObject(k);
            // Skips a key only when its value is a date strictly earlier than sinceDate; an equal
            // date, a non-date value or a missing value is still fetched.
            if((uo != null) && uo.isDate() && (opConfig.sinceDate.compareTo(uo.asDate()) > 0)) {
              skips++;
              continue;
            }
          }

          while(retrievers.size() >= NumberOfSimultaneousRetriever) {
            try { Thread.sleep(10); } catch(InterruptedException ex) {}
          }

          try {
            Retriever		retriever	= new Retriever(repository,new UTLFId(k));
            retrievers.add(retriever);
            retriever.start();
          } catch(UTLFException ex) {
            System.err.println(ex);
          }
          if(((++n) % 1024) == 0) {
            System.err.print(n);
          } else if((n % 256) == 0) {
            System.err.print(".");
          }
        }
        // n counts ids handed to threads, including those whose retrieval later prints "!".
        if(opConfig.sinceDate != null) {
          System.err.print("(" + n + " information were retrieved)");
        }
      }
    }

    // Polls once a second until every worker has finished; interrupts from finishing workers wake
    // it sooner.
    while(retrievers.isEmpty() == false) {
      try { Thread.sleep(1000); } catch(InterruptedException ex) {}
    }
  }

  /**
   * A UTLFException from retrieve or write is printed to standard error and not rethrown, so main
   * still exits with status 0.
   */
  static void	opRetrieve(Writer dst,UTLFId id)
    throws UTLFException, IOException
  {
    UTLFRepositoryClient	repository	= (repository_dict == null)
      ? Logistics.createRepositoryClient()
      : Logistics.createRepositoryClient(repository_dict,false);
      
    try {
      UTLF		utlf	= repository.retrieve(id);
      utlf.write(dst);
    } catch(UTLFException ex) {
      System.err.println(ex);
    }
  }

  /**
   * An invalid name or "-" selects standard output encoded as UTF-8; any other name opens that
   * file and echoes " OUT: name" to standard error.
   */
  static Writer		createWriter(String fn)
    throws UnsupportedEncodingException, FileNotFoundException
  {
    if(TextUtility.textIsValid(fn) && ("-".equals(fn) == false)) {
      System.err.print(" OUT: " + fn);
      return IOUtility.openWriter(new File(fn));
    } else {
      return new OutputStreamWriter(System.out,"UTF-8");
    }
  }

  /**
   * Mirror of createWriter: an invalid name or "-" reads standard input as UTF-8; otherwise the
   * file is opened through EdbFile.
   */
  static Reader		createReader(String fn)
    throws UnsupportedEncodingException, FileNotFoundException
  {
    if(TextUtility.textIsValid(fn) && ("-".equals(fn) == false)) {
      System.err.print(" IN: " + fn);
      return new InputStreamReader(EdbFile.openForRead(new File(fn)),"UTF-8");
    } else {
      return new InputStreamReader(System.in,"UTF-8");
    }
  }

  static class	Config
  {
    boolean		quiet	= false;
    String		op	= "";
    String		dir	= null;
    String		dst	= null;
    String		src	= null;
    String		pkcs12file	= null;
    String		pkcs12pass	= null;
    UDate		sinceDate	= null;

    List<String>	rargs	= new ArrayList<String>();

    /**
     * With no valid dir, the name is resolved against the current working directory.
     */
    File		makePathedFile(String fn)
    {
      if(TextUtility.textIsValid(dir)) {
        return new File(dir,fn);
      } else {
        return new File(fn);
      }
    }

    Config(String[] args)
    {
      // An option that expects a value matches only when a next argument exists; given last, it
      // falls through to the "no such option" branch.
      for(int i = 0;i < args.length;i ++) {
        if("-quiet".equals(args[i])) {
          // Each -quiet toggles, so giving it twice restores progress output.
          quiet	 = !quiet;
        } else if("-out".equals(args[i]) && ((i+1) < args.length)) {
          dst	= args[++i];
        } else if("-in".equals(args[i]) && ((i+1) < args.length)) {
          src	= args[++i];
        } else if("-dir".equals(args[i]) && ((i+1) < args.length)) {
          dir	= args[++i];
        } else if("-pkcs12".equals(args[i]) && ((i+1) < args.length)) {
          pkcs12file	= args[++i];
        } else if("-pass".equals(args[i]) && ((i+1) < args.length)) {
          pkcs12pass	= args[++i];
        } else if("-since".equals(args[i]) && ((i+1) < args.length)) {
          sinceDate	= new UDate(args[++i]);
        } else if("-last".equals(args[i]) && ((i+1) < args.length)) {
          // -last N sets sinceDate to N days before the current UTC time; whichever of -since or
          // -last comes later wins.
          sinceDate	= new UDate(ChronoUtility.nowAsUTCDateTime().minusDays(TextUtility.textToInteger(args[++i])));
        } else if("-conf".equals(args[i]) && ((i+1) < args.length)) {
          try {
            UTLF	u	= new UTLF(new File(args[++i]));
            if(u != null) {
              UDict	dict	= u.getContentDict();
              // A fresh dict replaces any earlier one and receives only the strings found at
              // Repository/GET, each added under the key "GET".
              repository_dict	= new UDict();
              {
                dict	= repository_dict;
                for(UString o : u.getNodeObjectList(UString.class,new UPath("Repository","GET"))) {
                  dict.addNodeObject("GET",o);
                }
              }
            }
          } catch(UTLFException ex) {
            System.err.println(ex);
          } catch(IOException ex) {
            System.err.println(ex);
          }
        } else if(args[i].startsWith("-")) {
          System.err.println("no such option : " + args[i]);
        } else {
          rargs.add(args[i]);
        }
      }
      // The first positional argument becomes op and the rest stay in rargs; "retrieve ID -out f"
      // gives op "retrieve" and rargs [ID].
      if(!rargs.isEmpty()) {
        op	= rargs.remove(0);
      }
    }
  }

  static	Config	opConfig;
  static	EDB	edb;

  public static void	main(String[] args) throws Exception
  {
    try {
      // Autoflushing UTF-8 wrappers let progress characters appear immediately.
      System.setOut(new PrintStream(System.out,true,"UTF-8"));
      System.setErr(new PrintStream(System.err,true,"UTF-8"));
    } catch(java.io.UnsupportedEncodingException ex) {
      System.err.println(ex);
    }
    if((args.length >= 1) && (args[0].equals("-version"))) {
      System.out.println(Double.toString(UTLFRetrieve_VERSION));
      System.exit(0);
    }
    if(args.length == 0) {
      usage_and_exit();
    }

    // edb is created before argument parsing and PKI setup, since pkiInitialize is called on it.
    edb		= new EDB();
    edb.standalone();
    edb.setTextOperationVerbose(false);

    opConfig	= new Config(args);

    if(TextUtility.textIsValid(opConfig.pkcs12file)) {
      String	s	= null;
      // The first line of the -pass file is used as the password; if there is no such file setting
      // or the file is empty, the user is prompted on standard input.
      if(TextUtility.textIsValid(opConfig.pkcs12pass)) {
        BufferedReader		sin	= new BufferedReader(new InputStreamReader(EdbFile.openForRead(new File(opConfig.pkcs12pass))));
        s				= sin.readLine();
        sin.close();
      }
      if(s == null) {
        BufferedReader		sin	= new BufferedReader(new InputStreamReader(System.in,"UTF-8"));
        System.err.print("pkcs12 decryption password: ");
        s				= sin.readLine();
      }
      if(!edb.pkiInitialize(opConfig.pkcs12file,s.toCharArray())) {
        System.err.println("Failed to initialize EdbPKI.");
        System.exit(1);
      }
    }

    if(!opConfig.quiet) {
      System.err.print(opConfig.op);
    }

    // "retrieve" needs an id in rargs; without one, the usage text is shown.
    if("retrieve".equals(opConfig.op) && (opConfig.rargs.size() > 0)) {
      opRetrieve(createWriter(opConfig.dst),new UTLFId(opConfig.rargs.get(0)));
    } else if("retrieve-list".equals(opConfig.op)) {
      opRetrieveList(createReader(opConfig.src));
    } else {
      usage_and_exit();
    }

    if(!opConfig.quiet) {
      System.err.println();
    }

    // Exits explicitly with status 0 once the chosen operation returns.
    System.exit(0);
  }
}
