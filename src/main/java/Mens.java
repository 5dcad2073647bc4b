import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 * A menstruation calculator.
 * it tells you when you will get your next menstrual period 
 * and your next fertile time.
 */
public class Mens extends MIDlet implements CommandListener, ItemStateListener {
    
    private Display display;
    private List list;
    private DateField df;
    boolean haveAccessDate = false;
    private int theDay = 0;
    private String theMonth;
    private int theYear;
    private int indexMonth, nextDate, nextFertile;
    
    private Form  dateForm = null;     
    private Command okCommand, backCommand, aboutCmd;

    private String[] months = new String[] {"Jan", "Feb", "Mar", "Apr",
                                             "May", "Jun", "Jul", "Aug",
                                             "Sep", "Oct", "Nov", "Dec"};
    
    /**
     * Indexed by indexMonth in the same order as months; daysLeap differs only in February.
     */
    private int[] days = new int[] {31, 28, 31, 30, 31, 30, 31, 31,
                                    30, 31, 30, 31};
    
    private int[] daysLeap = new int[] {31, 29, 31, 30, 31, 30, 31, 31,
                                        30, 31, 30, 31};                                
    
    public Mens() {

        //initialization
        display = Display.getDisplay(this);
        okCommand = new Command("Calculate", Command.OK, 2);
        backCommand = new Command("Back", Command.SCREEN, 3); 
        aboutCmd = new Command("About", Command.HELP, 1);          
        // This one DateField is reused on every visit to the form, so the last chosen date stays
        // selected.
        df = new DateField("Select your last Menstruation Date", 
                DateField.DATE);           
        Image[] img=null;
        // If the icon cannot be loaded, img stays null and the list shows the "Calendar" entry as
        // text only.
        try {
            Image rabIcon = Image.createImage("/pic/rabbit05.png");
            img = new Image[]{rabIcon};
        } catch (IOException ex) {
        }
        list = new List( "Menstruation Calculator", List.IMPLICIT, 
                new String[] {"Calendar"}, img);
        
        //add the about command to the list.
        list.addCommand(aboutCmd);
        list.setCommandListener(this); 
    }
    
    /*
     Detects which command wrere presed.
     */
    public void commandAction(Command c, Displayable s){
        if(c == aboutCmd && s == list){
            display.setCurrent(displayAbout());
            
        } else if(s == list) {
            // Any other command from the list, including the implicit select fired by choosing
            // "Calendar", opens the date form.
            display.setCurrent(dateOptions());
            
        } else if(c == okCommand) {
            // haveAccessDate is set only by itemStateChanged and never cleared, so after the first
            // date change every later Calculate goes ahead.
            if(haveAccessDate == true){
                calculate();
            }else{
                display.setCurrent(displayError());
            }
        } else if(c == backCommand) {//go back to the list
            display.setCurrent(list);
        } 
    }
    
    /*
     Display an errore if the calculate 
     command is pressed before putting the date.
     */
    public Alert displayError(){
        Alert al = new Alert("Error", 
         "Please enter a date before pressing Calculate", null, AlertType.INFO);
        // FOREVER keeps the alert up until the user dismisses it.
        al.setTimeout(Alert.FOREVER);
        return al;
    }
    
    /*
     Display the about alert.
     */
    public Alert displayAbout(){
        Alert al = new Alert("About",
                "This program calculates when you will get your " +
                "next menstrual period.\nEnter the start of your " +
                "last menstrual period from the Calendar Options " +
                "then press Calculate.\nIt will also tells you your " +
                "next fertility time.\nWarning: Result could vary " +
                "slightly.", null, AlertType.INFO);
        al.setTimeout(Alert.FOREVER);
        return al;
    }
    
    /*
     MIDlet lifecycle.
     */
    public void startApp() {
        display.setCurrent(list);
    }
    
    public void pauseApp() {
    }
    
    /*
     MIDlet lifecycle and nulls memory.
     */
    public void destroyApp(boolean unconditional) {
        display = null;
        list=null;
        dateForm=null;
        df=null;
    }  
    
    /**
     * Indicate that the DateField has been changed.
     * And a date is given.
     */
    public void itemStateChanged(Item item) {
        haveAccessDate = true;       
    }
    
    /*
     Get only the date.
     */
    public void getDateOnly(){
        
        //The date is returned as a Date object.
        Date date =  df.getDate();
        
        //initialize the calendar with the selected date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        
        //Assigning to the appropriate variables.
        theDay = cal.get(Calendar.DAY_OF_MONTH);
        theMonth = months[cal.get(Calendar.MONTH)];
        theYear = cal.get(Calendar.YEAR);
        findNext();
        
    }
    
    /*
     Display the date option screen.
     */
    private Screen dateOptions(){
        // The form is built once and then reused, so its commands and listeners are attached only
        // once.
        if(dateForm == null){
            dateForm = new Form("Calendar");
            dateForm.addCommand(okCommand);
            dateForm.addCommand(backCommand);
            dateForm.setCommandListener(this);
            dateForm.setItemStateListener(this);
            dateForm.append(df);
        }
        return dateForm;
    }
    
    /**
     *  Is the theYear a leap year or not.
     */
    public boolean leap(){
        // Chooses between daysLeap and days in calculate.
        if(theYear % 4 == 0)
            return true;
        else
            return false;
    }
    
    /*
     Find the next date for your menstruation and the next  
     date for your fertility and gets the index of the month.
     */
    public void findNext(){
        
        // Both values can exceed the month length, for example day 20 gives 48 and 34, and
        // calculate folds them into the next month.
        nextDate = theDay + 28;
        nextFertile = theDay + 14;
        
        //getting the index of the month.
        for(int i = 0; i < months.length; i++){
            // If no abbreviation matches, indexMonth keeps its previous value, which starts at 0.
            if(theMonth.equals(months[i]))
                indexMonth = i;
        }
    }
    
    /**
     *  calculate the next menstruation and fertility.
     */
    public void calculate() {        
        
        getDateOnly();
        // periodMonth and fertileMonth keep the selected month when a date does not run past the
        // month's end.
        int periodMonth = indexMonth, fertileMonth = indexMonth, fertileYear = theYear;
        
        //Calculating nextDate and nextFertile.
        if(nextDate > (leap() ? daysLeap[indexMonth] : days[indexMonth])){
            if(leap() == true){
                nextDate = nextDate - daysLeap[indexMonth];
                // periodMonth takes the following month and indexMonth is restored, so the fertile
                // check below still measures against the selected month.
                periodMonth = ++indexMonth;
                indexMonth--;
                if(indexMonth == 11){
                    theYear++;
                    periodMonth = 0;
                }
            } else{
                nextDate = nextDate - days[indexMonth];
                periodMonth = ++indexMonth;
                indexMonth--;
                if(indexMonth == 11){
                    theYear++;
                    periodMonth = 0;
                }
            }
        }
        
        if(nextFertile > (leap() ? daysLeap[indexMonth] : days[indexMonth])){
            if(leap() == true){
                nextFertile = nextFertile - daysLeap[indexMonth];
                fertileMonth = ++indexMonth;
                indexMonth--;
                if(indexMonth == 11){
                    fertileYear++;
                    indexMonth = 0;
                    fertileMonth = 0;
                }
            } else{
                nextFertile = nextFertile - days[indexMonth]; 
                fertileMonth = ++indexMonth;
                indexMonth--;
                if(indexMonth == 11){
                    fertileYear++;
                    indexMonth = 0;  
                    fertileMonth = 0;
                }
            }            
        }
        
        // The fertile date has its own year, as it can stay in December when the period does not.
        Alert result = new Alert("Result", "Your next menstrual period would"
                + " be on \n" + nextDate + " " + months[periodMonth]
                + " " + theYear + "\n" + "Your next fertility time would" + 
                " be on " + "\n" + nextFertile + " " + months[fertileMonth] 
                + " " + fertileYear, null, AlertType.CONFIRMATION);
        result.setTimeout(Alert.FOREVER);
        display.setCurrent(result);
    }
    
}
