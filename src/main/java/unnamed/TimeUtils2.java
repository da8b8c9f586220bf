package unnamed;

public class TimeUtils2 {
	
    public static int parseDuration(String duration) {
       String []part = duration.split(":");
       int hours,min,second;
       if (part.length < 3){ // min:sec
           min = Integer.parseInt(part[0]);
           second = Integer.parseInt(part[1]);
           hours = 0;
       } else { // hours:min:sec
           hours = Integer.parseInt(part[0]);
           min = Integer.parseInt(part[1]);
           second = Integer.parseInt(part[2]);
       }

        return second + (min * 60) + (hours * 3600);
    }
    
    public static String formatDuration(int duration){
        int hours = duration / 3600;
        int m = (duration%3600);  
        int min = m / 60;
        int sec = (m % 3600) % 60;
        String result = "";
        if (hours>0){
            result = result+hours+":";
        }
        if (min<10){
            result = result+"0"+min;
        }else{
            result = result+min;
        }
        result = result+":";
        if (sec<10){
            result = result+"0"+sec;
        }else{
            result = result+sec;
        }        
        return result;
    }
}
