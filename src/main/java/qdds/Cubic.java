package qdds;

//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//=======
public class Cubic {
//=======
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
//
//   Holds the data of one message.  CubicFile keeps it in a file.
//
//----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|----0----|
    private String data = "";

    public String getData() {
        return(data);
    }// getData()

    public void setData(String data_string) {
        data = data_string;
    }// setData()

}// Cubic class
